/*
 * Hosts the shared "funcionalidadesRN" React Native component for the reimbursement feature,
 * passing a registration id from the navigation arguments as "protocolo_id". The root view is
 * created once in onAttach and returned unchanged from onCreateView. It is then started in
 * onActivityCreated with props built from hashMap, the active family group and the stored
 * configuration. Lifecycle events, activity results and permission requests are forwarded to the
 * application-wide ReactInstanceManager. Back presses reach React first, and unhandled ones pop
 * the navigation stack.
 */
package br.com.lannevio.cassi.reembolso

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation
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

class ReembolsoRNFragment : FragmentExtended(), DefaultHardwareBackBtnHandler,
    PermissionAwareActivity {
    /**
     * The same instance is returned by onCreateView, started in onActivityCreated and unmounted in
     * onDestroyView.
     */
    private var mReactRootView: ReactRootView? = null
    private var mReactInstanceManager: ReactInstanceManager? = null
    private var mPermissionListener: PermissionListener? = null
    /**
     * Written in onCreateView and read in onActivityCreated; that order is required because the
     * property is lateinit.
     */
    private lateinit var hashMap: HashMap<String, Any>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mReactRootView = ReactRootView(context)
        mReactInstanceManager = (requireActivity().application as br.com.lannevio.Application).reactNativeHost
            .reactInstanceManager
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
            // Registers this fragment as React's default back handler while it is resumed.
            mReactInstanceManager!!.onHostResume(requireActivity(), this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as AppCompatActivity?)!!.supportActionBar?.hide()
        val customizacaoCliente = CustomizacaoCliente(context)

        val idRegistroParam: String? by lazy {
            arguments?.getString("idRegistroParam", "")
        }
        hashMap = HashMap()
        hashMap["id"] = FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_13.codigo.toString()
        hashMap["base_url"] = customizacaoCliente.urlFuncEspecifica13
        // The elvis turns missing arguments into "", so "protocolo_id" always holds a String.
        hashMap["protocolo_id"] = idRegistroParam ?: ""
        // No new view is made here, so the view from onAttach is what the fragment shows.
        return mReactRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (mReactInstanceManager != null) {
                    mReactInstanceManager!!.onBackPressed()
                }
            }
        }
        // Active only while the fragment is at least started; it is removed automatically when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val bundle = Bundle()
        val loginTO = GrupoFamiliaDAO(context).findLogado()
        val configurador = ConfiguracaoDAO(context).get()
        val beneficiarios = ArrayList<Any?>()
        val grupoFamiliares = GrupoFamiliaDAO(context).findAtivo()
        // Collects each active member's saved login JSON in order; with no members the prop
        // becomes "[]".
        for (beneficiario in grupoFamiliares) {
            beneficiarios.add(beneficiario.jsonRetornoLogin)
        }
        val gson = Gson()
        val funcionalidadeObject = JSONObject()
        funcionalidadeObject.put("id", hashMap["id"])
        funcionalidadeObject.put("base_url", hashMap["base_url"])
        // Because the value is never null here, the key is always present, possibly as an empty
        // string.
        funcionalidadeObject.put("protocolo_id", hashMap["protocolo_id"])
        bundle.putString("beneficiarios", gson.toJson(beneficiarios))
        bundle.putString("funcionalidade", funcionalidadeObject.toString())
        bundle.putString("configurador", configurador.json)
        // Starts the component with the three JSON-string props on the view returned from
        // onCreateView.
        mReactRootView!!.startReactApplication(
            mReactInstanceManager,
            getMainComponentName(), bundle
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mReactRootView?.unmountReactApplication()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skips the call when the fragment is no longer attached, instead of letting
        // requireActivity throw.
        activity?.let { mReactInstanceManager?.onHostDestroy(it) }
    }

    /**
     * React resolves the registered component by this name; the feature is selected by the "id"
     * prop.
     */
    fun getMainComponentName(): String {
        return "funcionalidadesRN"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mReactInstanceManager != null) {
            mReactInstanceManager!!.onActivityResult(requireActivity(), requestCode, resultCode, data)
        }
    }

    override fun requestPermissions(
        permissions: Array<String>?, requestCode: Int,
        listener: PermissionListener,
    ) {
        mPermissionListener = listener
        // Calls the Fragment overload; the system reply comes back through
        // onRequestPermissionsResult below.
        requestPermissions(permissions as Array<out String>, requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The stored listener is cleared only after it reports that it handled the result.
        if (mPermissionListener != null &&
            mPermissionListener!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        ) {
            mPermissionListener = null
        }
    }

    override fun invokeDefaultOnBackPressed() {
        if (mReactRootView != null) {
            // Pops the current destination; throws IllegalStateException if the view has no
            // enclosing NavHost.
            val navController = Navigation.findNavController(mReactRootView!!)
            navController.popBackStack()
        }

    }

    override fun checkPermission(permission: String?, pid: Int, uid: Int): Int {
        // Delegates to the activity; a null permission name throws NullPointerException via !!.
        return requireActivity().checkPermission(permission!!, pid, uid)
    }

    override fun checkSelfPermission(permission: String?): Int {
        return requireActivity().checkSelfPermission(permission!!)
    }


}
