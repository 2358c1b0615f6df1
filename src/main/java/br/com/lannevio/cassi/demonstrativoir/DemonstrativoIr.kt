/*
 * Hosts a React Native screen inside a navigation fragment, using the ReactInstanceManager held by
 * the Application's reactNativeHost. onAttach creates the root view and fetches the manager, and
 * onCreateView hides the action bar and fills hashMap with the feature code, base URL and protocol
 * id. onActivityCreated then turns that map, the active family-group entries and the stored
 * configuration into string props and starts the "funcionalidadesRN" component. hashMap is
 * lateinit, so onCreateView must run before onActivityCreated reads it. Lifecycle, back,
 * activity-result and permission callbacks are forwarded to the manager, and back navigation falls
 * through to the navigation back stack when React Native does not consume it.
 */
package br.com.lannevio.cassi.demonstrativoir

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
import br.com.lannevio.to.GrupoFamiliaTO
import br.com.lannevio.util.CustomizacaoCliente

import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.google.gson.Gson

import org.json.JSONObject

class DemonstrativoIr : FragmentExtended(), DefaultHardwareBackBtnHandler, PermissionAwareActivity  {

    private var mReactRootView: ReactRootView? = null
    private var mReactInstanceManager: ReactInstanceManager? = null
    private var mPermissionListener: PermissionListener? = null
    /**
     * Written in onCreateView and read in onActivityCreated; reading it first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var hashMap : HashMap<String, Any>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Built here so the same instance is ready for onCreateView to return as the fragment's
        // view.
        mReactRootView = ReactRootView(context)

        // Obtem a referencia para mReactInstanceManager através da classe Application
        val application = requireActivity().application as Application
        mReactInstanceManager = application.reactNativeHost.reactInstanceManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{

        val appCompatActivity = activity as AppCompatActivity?
        val actionBar = appCompatActivity!!.supportActionBar
        actionBar?.hide()

        val cliente = CustomizacaoCliente(context)

        //Parametros que serão passados para a Funcionalidade em ReactNative na forma de JSON
        val protocoloId : Lazy<String?> = lazy { arguments?.getString("idRegistroParam", "") }
        // The feature code is stored as a string, so the JSON built later carries it quoted.
        hashMap = hashMapOf("id" to "${FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_25.codigo}")
        hashMap["base_url"] = cliente.urlFuncEspecifica25
        hashMap["protocolo_id"] = protocoloId.value ?: ""

        return mReactRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tied to this fragment's lifecycle, so it only intercepts back while the fragment is
        // active; React Native then either handles back in JS or calls invokeDefaultOnBackPressed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (mReactInstanceManager != null) mReactInstanceManager?.onBackPressed()
                }
            }
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val initialProps = Bundle()

        //classes para obter o beneficiario e a conf customizada
        val grupoFamiliaDAO = GrupoFamiliaDAO(context)
        grupoFamiliaDAO.findLogado()

        val configuracaoDAO = ConfiguracaoDAO(context)
        val configurador = configuracaoDAO.get()

        val benefs = arrayListOf<Any?>()
        // Collects the login JSON of every active family-group entry; with no active entries the
        // prop becomes "[]".
        val listaGf : List<GrupoFamiliaTO> = GrupoFamiliaDAO(context).findAtivo()
        for(obj in listaGf){
            val json = obj.jsonRetornoLogin
            benefs.add(json)
        }

        //Outros parametros importantes que serão passados para a Funcionalidade
        val gson = Gson()
        val funcionalidade = JSONObject()
        // Values come from the map filled in onCreateView, all three keys being set there.
        funcionalidade.put("id", hashMap["id"])
        funcionalidade.put("base_url", hashMap["base_url"])
        funcionalidade.put("protocolo_id", hashMap["protocolo_id"])

        // Every prop is passed as a string, so the JS side must parse each one.
        initialProps.putString("beneficiarios", gson.toJson(benefs))

        initialProps.putString("funcionalidade", funcionalidade.toString())
        initialProps.putString("configurador", configurador.json)

        // Mounts the component on the root view from onAttach with the shared manager; the root
        // view must exist or this throws.
        mReactRootView!!.startReactApplication(
            mReactInstanceManager, mainComponentName, initialProps
        )
    }

    /**
     * Passes results on so native modules that launched activities receive them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mReactInstanceManager != null) {
            mReactInstanceManager?.onActivityResult(requireActivity(), requestCode, resultCode, data)
        }
    }

    /**
     * Keeps the listener, then asks the fragment for the permissions so the answer arrives in
     * onRequestPermissionsResult.
     */
    override fun requestPermissions(permissions: Array<String?>?, requestCode: Int, listener: PermissionListener) {
        mPermissionListener = listener
        requestPermissions(permissions as Array<out String>, requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The listener is dropped only when it returns true; otherwise it stays for the next
        // result.
        if (mPermissionListener != null && mPermissionListener?.onRequestPermissionsResult(requestCode, permissions, grantResults)!!) {
            mPermissionListener = null
        }
    }

    /**
     * Pops the navigation controller found from the root view, leaving this screen.
     */
    override fun invokeDefaultOnBackPressed() {
        mReactRootView?.let { Navigation.findNavController(it).popBackStack() }
    }

    override fun checkPermission(permission: String?, pid: Int, uid: Int): Int {
        return requireActivity().checkPermission(permission!!, pid, uid)
    }

    override fun checkSelfPermission(permission: String?): Int {
        return requireActivity().checkSelfPermission(permission!!)
    }

    override fun onPause() {
        super.onPause()

        // Keeps the shared manager's host state matched to this fragment's lifecycle.
        mReactInstanceManager?.onHostPause(requireActivity())
    }

    override fun onResume() {
        super.onResume()

        // Passing this makes the fragment the back-button fallback that ends in
        // invokeDefaultOnBackPressed.
        mReactInstanceManager?.onHostResume(requireActivity(), this)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Unmounting frees the shared manager to mount a component again when a new view is
        // created.
        mReactRootView?.unmountReactApplication()
    }

    override fun onDestroy() {
        super.onDestroy()

        mReactInstanceManager?.onHostDestroy(requireActivity())
    }

    /**
     * Must match the component name registered on the JS side.
     */
    val mainComponentName: String?
        get() = "funcionalidadesRN"
}
