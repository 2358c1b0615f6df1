/*
 * Hosts a React Native screen in a fragment, using the shared ReactInstanceManager and the
 * "funcionalidadesRN" component. onAttach creates the root view, onCreateView stores the feature
 * id and base URL in hashMap, and onActivityCreated uses them to build JSON props. Those props
 * join the active family members' login data and the saved configuration before the app starts.
 * Pause, resume, activity results, back presses and permission requests are forwarded between
 * Android and React Native.
 */
package br.com.lannevio.cassi.outrosservicosrn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation

import br.com.lannevio.Application
import br.com.lannevio.FragmentExtended
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.persistencia.dao.ConfiguracaoDAO
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.persistencia.po.ConfiguracaoPO
import br.com.lannevio.util.CustomizacaoCliente

import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.google.gson.Gson

import org.json.JSONObject

class OutrosServicosRNFragment : FragmentExtended(), DefaultHardwareBackBtnHandler,
    PermissionAwareActivity {
    private var mReactInstanceManager: ReactInstanceManager? = null

    private var mReactRootView: ReactRootView? = null

    private var mPermissionListener: PermissionListener? = null

    /**
     * Set only in onCreateView and read in onActivityCreated; being lateinit, reading it earlier
     * throws.
     */
    private lateinit var hashMap: HashMap<String, Any>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The view is made at attach time because onCreateView returns this same instance.
        mReactRootView = ReactRootView(context)
        mReactInstanceManager =
            (requireActivity().application as Application).reactNativeHost.reactInstanceManager
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        savedInstanceState: Bundle?
    ): ReactRootView? {
        (activity as AppCompatActivity?)!!.supportActionBar?.hide()
        val cliente = CustomizacaoCliente(context)
        // No "protocolo_id" entry is stored here.
        hashMap = HashMap()
        hashMap["id"] = FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_8.codigo.toString()
        hashMap["base_url"] = cliente.urlFuncEspecifica8
        return mReactRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Listeners
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // When JavaScript does not handle the press, React Native calls
                // invokeDefaultOnBackPressed on this fragment.
                mReactInstanceManager?.onBackPressed()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    val mainComponentName: String
        get() = "funcionalidadesRN"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val bundle = Bundle()
        // findLogado's result is not used here.
        GrupoFamiliaDAO(context).findLogado()
        val po: ConfiguracaoPO = ConfiguracaoDAO(context).get()
        val beneficiarios = arrayListOf<Any>()
        for (grupoFamiliaTO in GrupoFamiliaDAO(context).findAtivo()) {
            beneficiarios.add(grupoFamiliaTO.jsonRetornoLogin)
        }
        val gson = Gson()
        val funcionalidadeObj = JSONObject()
        funcionalidadeObj.put("id", hashMap["id"])
        funcionalidadeObj.put("base_url", hashMap["base_url"])
        // The missing map entry gives null, and JSONObject.put with a null value leaves the key
        // out of the JSON.
        funcionalidadeObj.put("protocolo_id", hashMap["protocolo_id"])
        bundle.putString("beneficiarios", gson.toJson(beneficiarios))
        bundle.putString("funcionalidade", funcionalidadeObj.toString())
        bundle.putString("configurador", po.json)
        // Must run after onCreateView has set hashMap; the props are the beneficiaries array, the
        // feature JSON and the configuration JSON.
        mReactRootView!!.startReactApplication(
            mReactInstanceManager,
            mainComponentName,
            bundle
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes activity results back so native modules waiting on them can finish.
        mReactInstanceManager?.onActivityResult(requireActivity(), requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()
        mReactInstanceManager?.onHostPause(requireActivity())
    }

    override fun onDestroyView() {
        // Detaches the React app before the fragment's view is torn down.
        mReactRootView?.unmountReactApplication()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Makes this fragment the back-button handler for the shared instance while it is resumed.
        mReactInstanceManager?.onHostResume(requireActivity(), this)
    }

    override fun requestPermissions(
        permissions: Array<String>?,
        requestCode: Int,
        listener: PermissionListener
    ) {
        // Stores the listener so the result can be delivered to it later.
        this.mPermissionListener = listener
        requestPermissions(permissions as Array<out String>, requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        this.mPermissionListener?.let { listener ->
            if (listener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                // Cleared only once the listener reports the request handled.
                mPermissionListener = null
            }
        }
    }

    override fun invokeDefaultOnBackPressed() {
        mReactRootView?.let {
            // Default back action: pops the navigation stack that holds the root view.
            Navigation.findNavController(it)
                .popBackStack();
        }
    }

    override fun checkPermission(permission: String?, pid: Int, uid: Int): Int {
        // A null permission throws NullPointerException before the activity is asked.
        return requireActivity().checkPermission(permission!!, pid, uid)
    }

    override fun checkSelfPermission(permission: String?): Int {
        return requireActivity().checkSelfPermission(permission!!)
    }
}
