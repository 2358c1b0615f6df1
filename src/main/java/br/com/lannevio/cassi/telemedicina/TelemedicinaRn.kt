/*
 * Hosts a React Native screen inside a fragment, passing it initial data and forwarding lifecycle,
 * back-press, activity-result and permission events to the shared React instance manager. onAttach
 * creates the root view and fetches the manager from the application's host. onCreateView hides
 * the action bar, fills the feature map and returns the root view. onActivityCreated then packs
 * that map, the active beneficiaries and the stored configuration JSON into a Bundle and starts
 * the component. A back press goes first to React; only if React does not consume it does
 * invokeDefaultOnBackPressed pop the navigation stack.
 */
package br.com.lannevio.cassi.telemedicina

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import br.com.lannevio.Application
import br.com.lannevio.FragmentExtended
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.persistencia.dao.ConfiguracaoDAO
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.persistencia.po.ConfiguracaoPO
import br.com.lannevio.to.GrupoFamiliaTO
import br.com.lannevio.util.CustomizacaoCliente
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.google.gson.Gson
import org.json.JSONObject

class TelemedicinaRn: FragmentExtended(), DefaultHardwareBackBtnHandler, PermissionAwareActivity{

    /**
     * Created in onAttach and returned as this fragment's view from onCreateView.
     */
    private var mReactRootView: ReactRootView? = null
    private var mReactInstanceManager: ReactInstanceManager? = null
    /**
     * Written in onCreateView and read in onActivityCreated. The framework calls onCreateView
     * first, and reading the map before that throws UninitializedPropertyAccessException.
     */
    private lateinit var hashMap: HashMap<String, Any>
    /**
     * Kept from a permission request until the listener reports that the result has been handled.
     */
    private var mPermissionListener: PermissionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mReactRootView = ReactRootView(context)
        // The cast requires the app's own Application class. The manager is shared by the whole
        // app, so the lifecycle calls below act on that single instance.
        mReactInstanceManager = (requireActivity().application as Application).reactNativeHost.reactInstanceManager
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val activity = activity as AppCompatActivity?
        activity!!.run {
            supportActionBar?.hide()
        }

        val cliente = CustomizacaoCliente(context)
        // With no arguments the value is null, and orEmpty below turns it into "", so protocolo_id
        // is sent as an empty string.
        val idRegistro = lazy {arguments?.getString("idRegistroParam","")}
         hashMap = HashMap()


        hashMap["id"] = FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_7.codigo.toString()
        hashMap["base_url"] = cliente.urlFuncEspecifica7
        hashMap["protocolo_id"] = idRegistro.value.orEmpty()

        return mReactRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Configuração do botão de voltar
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // React decides whether JavaScript consumes the press. If it does not, the manager
                // calls invokeDefaultOnBackPressed on the handler passed in onResume.
                mReactInstanceManager?.onBackPressed()
            }
        }

        requireActivity().onBackPressedDispatcher.addCallback(this, callback)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val bundle = Bundle()
        GrupoFamiliaDAO(context).findLogado()
        val configDao = ConfiguracaoDAO(context)
        val configuracao: ConfiguracaoPO = configDao.get()
        val beneficiarios: MutableList<Any?> = ArrayList()
        // Each active family member's login JSON is added as it is, and Gson later serializes the
        // whole list as one JSON array.
        val listUsuario: MutableList<GrupoFamiliaTO> = GrupoFamiliaDAO(context).findAtivo()
        for (to in listUsuario) {
            beneficiarios.add(to.jsonRetornoLogin)
        }
        val gson = Gson()
        val jsonParam = JSONObject()

        jsonParam.put("id", hashMap["id"])
        jsonParam.put("base_url", hashMap["base_url"])
        jsonParam.put("protocolo_id", hashMap["protocolo_id"])

        bundle.putString("beneficiarios", gson.toJson(beneficiarios as List<*>))
        bundle.putString("funcionalidade", jsonParam.toString())
        bundle.putString("configurador", configuracao.json)

        // The root view was set in onAttach, so it is non-null here. The bundle becomes the
        // component's initial properties.
        mReactRootView!!.startReactApplication(mReactInstanceManager, mainComponentName, bundle)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result is forwarded only to React; the superclass is not called.
        mReactInstanceManager?.onActivityResult(requireActivity(), requestCode, resultCode, data)
    }

    override fun requestPermissions(permissions: Array<String>?, requestCode: Int, listener: PermissionListener) {
        mPermissionListener = listener
        // Calls the Fragment's own requestPermissions, so the answer arrives in
        // onRequestPermissionsResult below.
        this.requestPermissions(permissions as Array<out String>, requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A listener that returns true is done and is dropped, so later results are not forwarded
        // to it.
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
        mReactRootView?.let {
            // Finds the NavController that owns the root view and pops this screen off its stack.
            Navigation.findNavController(it).popBackStack()
        }
    }

    override fun checkPermission(permission: String? , pid: Int, uid: Int) : Int {
        // The !! throws a NullPointerException when React passes a null permission.
        return (requireActivity() as FragmentActivity).checkPermission(permission!!, pid, uid)
    }

    override fun checkSelfPermission(permission: String?): Int {
        return (requireActivity() as FragmentActivity).checkSelfPermission(permission!!)
    }

    override fun onPause() {
        super.onPause()
        // Tells React that the host activity is paused.
        mReactInstanceManager?.onHostPause(requireActivity())
    }

    override fun onResume() {
        super.onResume()
        // Passing this as the back handler makes React call invokeDefaultOnBackPressed when
        // JavaScript does not consume a back press.
        mReactInstanceManager?.onHostResume(requireActivity(), this)
    }

    override fun onDestroyView() {
        // The root view is detached from React so it can be started again when the view is recreated.
        mReactRootView?.unmountReactApplication()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // activity can already be null at this point, and it is passed on as it is.
        mReactInstanceManager?.onHostDestroy(activity)
    }

    val mainComponentName: String
        get() = "funcionalidadesRN"
}
