/*
 * Hosts the "funcionalidadesRN" React Native component inside a navigation fragment, sharing the
 * Application's ReactInstanceManager. onAttach builds the root view and gets the manager, and
 * onCreateView hides the action bar and stores a fixed feature id of "70" with a base URL in
 * hashMap. onActivityCreated builds string props from that map, the active family-group entries
 * and the stored configuration, then starts the component. hashMap is lateinit, so onCreateView
 * must precede onActivityCreated. Back, activity-result, permission and lifecycle events go to the
 * manager, and an unhandled back pops the navigation back stack.
 */
package br.com.lannevio.cassi.descredenciadosrn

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

class DescredenciadosRnFragment : FragmentExtended(), DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    private var mReactRootView: ReactRootView? = null
    private var mReactInstanceManager: ReactInstanceManager? = null
    private var mPermissionListener: PermissionListener? = null
    /**
     * Filled in onCreateView with only id and base_url; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var hashMap : HashMap<String, Any>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created here so onCreateView can return it as the fragment's view.
        mReactRootView = ReactRootView(context)

        // Obtem a referencia para mReactInstanceManager
        val application = requireActivity().application as Application
        mReactInstanceManager = application.reactNativeHost.reactInstanceManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{

        val appCompatActivity = activity as AppCompatActivity?
        val actionBar = appCompatActivity!!.supportActionBar
        actionBar?.hide()

        val cliente = CustomizacaoCliente(context)

        // No protocolo_id entry is added, which shapes the JSON built in onActivityCreated.
        hashMap = hashMapOf("id" to "70")
        hashMap["base_url"] = cliente.urlFuncEspecifica20

        return mReactRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bound to this fragment's lifecycle; React Native handles back in JS or falls back to
        // invokeDefaultOnBackPressed.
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

        //parametros importantes que serão passados para a Funcionalidade
        val gson = Gson()
        val funcionalidade = JSONObject()

        val benefs = arrayListOf<Any?>()
        // Gathers the login JSON of each active family-group entry; none active yields the prop
        // "[]".
        val listaGf : List<GrupoFamiliaTO> = GrupoFamiliaDAO(context).findAtivo()
        for(j in listaGf){
            val json = j.jsonRetornoLogin
            benefs.add(json)
        }

        funcionalidade.put("id", hashMap["id"])
        funcionalidade.put("base_url", hashMap["base_url"])
        // hashMap has no protocolo_id here, so this puts null, which org.json treats as removing
        // the key; the result is just {"id":"70","base_url":...}.
        funcionalidade.put("protocolo_id", hashMap["protocolo_id"])

        initialProps.putString("beneficiarios", gson.toJson(benefs))

        initialProps.putString("funcionalidade", funcionalidade.toString())
        initialProps.putString("configurador", configurador.json)

        // Starts the component on the root view from onAttach with props that are all strings, so
        // the JS side parses them.
        mReactRootView!!.startReactApplication(
            mReactInstanceManager, getMainComponentName(), initialProps
        )
    }

    /**
     * Forwards results so native modules that launched activities receive them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mReactInstanceManager != null) {
            mReactInstanceManager?.onActivityResult(requireActivity(), requestCode, resultCode, data)
        }
    }

    /**
     * Stores the listener, then requests through the fragment so the answer lands in
     * onRequestPermissionsResult.
     */
    override fun requestPermissions(permissions: Array<String?>?, requestCode: Int, listener: PermissionListener) {
        mPermissionListener = listener
        requestPermissions(permissions as Array<out String>, requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Cleared only when the listener returns true, otherwise kept for a later result.
        if (mPermissionListener != null && mPermissionListener?.onRequestPermissionsResult(requestCode, permissions, grantResults)!!) {
            mPermissionListener = null
        }
    }

    /**
     * Called when React Native does not handle back; pops this screen off the navigation stack.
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

        // Keeps the shared manager's host state in step with this fragment.
        mReactInstanceManager?.onHostPause(requireActivity())
    }

    override fun onResume() {
        super.onResume()

        // Registers this fragment as the back-button fallback while resumed.
        mReactInstanceManager?.onHostResume(requireActivity(), this)
    }

    override fun onDestroyView() {
        // Detaches the root view from the shared instance manager so it can be started again.
        mReactRootView?.unmountReactApplication()
        // Unmounting runs before the fragment's own view teardown in super.
        super.onDestroyView()
    }

    /**
     * Must match the component name registered on the JS side.
     */
    fun getMainComponentName(): String? {
        return "funcionalidadesRN"
    }

}
