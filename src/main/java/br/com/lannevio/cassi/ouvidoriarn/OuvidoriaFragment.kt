/*
 * Shows a React Native screen inside a navigation fragment, using the instance manager held by the
 * application's React Native host. onAttach builds the root view and fetches the manager.
 * onCreateView hides the action bar and fills hashMap with the feature code, its base URL and the
 * protocol id from the arguments. onActivityCreated turns that map, the active family members and
 * the stored configuration into string props, then starts the component. Back presses, activity
 * results, permission requests and pause/resume are forwarded so the JavaScript side sees them.
 */
package br.com.lannevio.cassi.ouvidoriarn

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
import br.com.lannevio.persistencia.po.ConfiguracaoPO
import br.com.lannevio.util.CustomizacaoCliente
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.google.gson.Gson
import org.json.JSONObject

class OuvidoriaFragment : FragmentExtended(), DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    private var mReactInstanceManager: ReactInstanceManager? = null
    private var mPermissionListener: PermissionListener? = null
    private var mReactRootView: ReactRootView? = null
    /**
     * Set in onCreateView and read in onActivityCreated; the fragment lifecycle runs them in that
     * order, and reading it before the first assignment throws.
     */
    private lateinit var hashMap: HashMap<String, Any>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mReactRootView = ReactRootView(context)
        mReactInstanceManager = (requireActivity().application as Application).reactNativeHost.reactInstanceManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        (activity as AppCompatActivity?)!!.supportActionBar?.hide()
        val cliente = CustomizacaoCliente(context)

        // Evaluated when first used, below. If the key is missing, getString returns the empty
        // default. With no arguments at all it yields null, which the elvis operator also turns
        // into an empty string.
        val idRegistro by lazy {
            arguments?.getString("idRegistroParam", "")
        }

        hashMap = HashMap()
        hashMap["id"] = FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_18.codigo.toString()
        hashMap["base_url"] = cliente.urlFuncEspecifica18
        hashMap["protocolo_id"] = idRegistro ?: ""


        // The root view is still empty here; the component is only started in onActivityCreated,
        // once hashMap exists.
        return mReactRootView
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                mReactInstanceManager?.onBackPressed()
            }
        }
        // Registered with this fragment as lifecycle owner, so back presses go to React only while
        // the fragment is started, and the callback is dropped when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val bundle = Bundle()
        GrupoFamiliaDAO(context).findLogado()
        val configuracao: ConfiguracaoPO = ConfiguracaoDAO(context).get()

        val list = ArrayList<Any>()
        // Each active member's jsonRetornoLogin goes into the list that Gson serializes as a JSON
        // array; with no active members the beneficiarios prop is [].
        GrupoFamiliaDAO(context).findAtivo().forEach { list.add(it.jsonRetornoLogin) }

        val gson = Gson()

        // Criar JSONObject
        val jsonObject = JSONObject()
        jsonObject.put("id", hashMap["id"])
        jsonObject.put("base_url", hashMap["base_url"])
        jsonObject.put("protocolo_id", hashMap["protocolo_id"])

        bundle.putString("beneficiarios", gson.toJson(list))
        bundle.putString("funcionalidade", jsonObject.toString())
        bundle.putString("configurador", configuracao.json)

        // The three strings in bundle arrive as the component's initial props.
        mReactRootView!!.startReactApplication(mReactInstanceManager, mainComponentName, bundle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mReactInstanceManager?.onActivityResult(requireActivity(), requestCode, resultCode, data)
    }

    override fun requestPermissions(permissions: Array<String>?, requestCode: Int, listener: PermissionListener) {
        mPermissionListener = listener
        requestPermissions(permissions as Array<out String>, requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The listener is kept until it returns true for a result, so a listener that returns
        // false also receives later results.
        if (mPermissionListener != null && mPermissionListener!!.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null
        }
    }

    /**
     * Called by React Native when JavaScript leaves a back press unhandled; the NavController
     * found from the root view then pops this destination.
     */
    override fun invokeDefaultOnBackPressed() {
        mReactRootView?.let {
            Navigation.findNavController(it).popBackStack()
        }
    }


    val mainComponentName: String
        get() = "funcionalidadesRN"


    override fun checkPermission(permission: String?, pid: Int, uid: Int): Int {
        return requireActivity().checkPermission(permission!!, pid, uid)
    }

    override fun checkSelfPermission(permission: String?): Int {
        return requireActivity().checkSelfPermission(permission!!)
    }


    override fun onDestroyView() {
        // Detaches the root view from the shared instance manager, so onActivityCreated can
        // start it again when the view is recreated.
        mReactRootView?.unmountReactApplication()
        super.onDestroyView()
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
            // Passing this as the back-button handler is what routes unhandled back presses to
            // invokeDefaultOnBackPressed.
            mReactInstanceManager!!.onHostResume(requireActivity(), this)
        }
    }
}
