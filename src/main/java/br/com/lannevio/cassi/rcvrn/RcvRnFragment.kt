/*
 * Embeds the shared React Native component in a navigation fragment for specific feature 17. It
 * passes the active family group, the saved configuration and the feature's id, base URL and
 * protocol id as string props. The root view and the app-wide ReactInstanceManager are set up in
 * onAttach, hashMap is filled in onCreateView, and onActivityCreated builds the props and starts
 * the component; the fragment lifecycle order is what makes the lateinit and !! accesses hold.
 * Host lifecycle, activity results, back presses and permission requests pass through the fragment
 * to React, and onDestroy tells the manager the host is gone.
 */
package br.com.lannevio.cassi.rcvrn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation

import br.com.lannevio.Application
import br.com.lannevio.FragmentExtended
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.persistencia.dao.ConfiguracaoDAO
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.util.CustomizacaoCliente

import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.google.gson.Gson

import org.json.JSONObject

class RcvRnFragment : FragmentExtended(), DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    private var mReactInstanceManager: ReactInstanceManager? = null
    private var mReactRootView: ReactRootView? = null
    private var mPermissionListener: PermissionListener? = null
    /**
     * Written in onCreateView and read in onActivityCreated; any earlier read throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var hashMap: HashMap<String, Any?>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mReactRootView = ReactRootView(context)
        mReactInstanceManager =
            (requireActivity().application as Application).reactNativeHost.reactInstanceManager
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val activity = activity as AppCompatActivity?
        activity!!.supportActionBar?.hide()
        val cliente = CustomizacaoCliente(context)
        // Yields "" when the argument key is absent and null when the fragment has no arguments;
        // the elvis below turns both into "" for protocolo_id.
        val idRegistro by lazy {arguments?.getString("idRegistroParam","")}
        hashMap = HashMap()
        hashMap["id"] = FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_17.codigo.toString()
        hashMap["base_url"] = cliente.urlFuncEspecifica17
        hashMap["protocolo_id"] = idRegistro ?: ""

        return mReactRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so it is active only while the
        // fragment is started; React decides whether JS consumes the press and otherwise calls
        // invokeDefaultOnBackPressed.
        val beckCallBack = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (mReactInstanceManager != null) {
                    mReactInstanceManager!!.onBackPressed()
                }
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, beckCallBack)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val initialProperties = Bundle()
        GrupoFamiliaDAO(context).findLogado()
        val configuracao = ConfiguracaoDAO(context).get()
        val beneficiariosArray = ArrayList<Any?>()
        val grupoFamilia = GrupoFamiliaDAO(context).findAtivo()
        val gson = Gson()
        // One entry per active member's login payload; an empty group gives "[]".
        for (beneficiario in grupoFamilia) {
            beneficiariosArray.add(beneficiario.jsonRetornoLogin)
        }
        val jsonAlvoCompleto = JSONObject()
        jsonAlvoCompleto.put("id", hashMap["id"])
        jsonAlvoCompleto.put("base_url", hashMap["base_url"])
        jsonAlvoCompleto.put("protocolo_id", hashMap["protocolo_id"])
        // All three props reach JS as plain strings: a JSON array of payloads, a JSON object with
        // id, base_url and protocolo_id, and the configuration's json.
        initialProperties.putString("beneficiarios", gson.toJson(beneficiariosArray))
        initialProperties.putString("funcionalidade", jsonAlvoCompleto.toString())
        initialProperties.putString("configurador", configuracao.json)
        // mReactRootView was assigned in onAttach, which precedes this callback, so the assertion
        // does not fail here.
        mReactRootView!!.startReactApplication(mReactInstanceManager, mainComponentName, initialProperties)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mReactInstanceManager != null) {
            mReactInstanceManager!!.onActivityResult(
                requireActivity(),
                requestCode,
                resultCode,
                data
            )
        }
    }

    override fun requestPermissions(
        permissions: Array<String?>?,
        requestCode: Int,
        listener: PermissionListener
    ) {
        mPermissionListener = listener
        // The listener is stored first so onRequestPermissionsResult can route the answer back to
        // React; the non-null overload of Fragment.requestPermissions delivers that answer to this
        // fragment.
        this.requestPermissions(permissions!!, requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The listener is cleared only when it returns true, meaning it handled this result.
        if (mPermissionListener != null && mPermissionListener!!.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )
        ) {
            mPermissionListener = null
        }
    }

    override fun invokeDefaultOnBackPressed() {
        if (mReactRootView == null) {
        } else {
            // Finds the NavController from the root view's hierarchy and pops the current
            // destination when JS did not handle the back press.
            val navController = Navigation.findNavController(mReactRootView!!)
            navController.popBackStack()
        }
    }

    override fun checkPermission(permission: String?, pid: Int, uid: Int): Int {
        return requireActivity().checkPermission(permission!!, pid, uid)
    }

    override fun checkSelfPermission(permission: String?): Int {
        return requireActivity().checkSelfPermission(permission!!)
    }

    override fun onPause() {
        super.onPause()
        if (mReactInstanceManager != null) {
            mReactInstanceManager!!.onHostPause(requireActivity())
        }
    }

    override fun onResume() {
        super.onResume()
        if (mReactInstanceManager != null) {
            // Passing this as the back handler links React's unhandled back presses to
            // invokeDefaultOnBackPressed.
            mReactInstanceManager!!.onHostResume(requireActivity(), this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mReactRootView?.unmountReactApplication()
    }

    override fun onDestroy() {
        super.onDestroy()
        // requireActivity still returns the activity here, since the fragment stays attached until
        // onDetach.
        mReactInstanceManager?.onHostDestroy(requireActivity())
    }

    /**
     * Same component name as PrimeiroAcessoRn; only the funcionalidade props tell the two screens
     * apart.
     */
    val mainComponentName: String
        get() = "funcionalidadesRN"

}
