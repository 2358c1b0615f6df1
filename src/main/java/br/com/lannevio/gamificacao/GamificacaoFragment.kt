/*
 * Hosts the React Native component "funcionalidadesRN" inside a fragment and forwards lifecycle,
 * back-press, activity-result and permission events to the app's shared ReactInstanceManager.
 * onAttach creates the root view and fetches the manager. onCreateView hides the action bar and
 * records the functionality id and base URL. onActivityCreated then builds the initial props
 * (active family members, functionality JSON and the stored configuration JSON) and starts the
 * React app. onDestroyView unmounts it again.
 */
package br.com.lannevio.gamificacao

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

class GamificacaoFragment : FragmentExtended(), DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    /**
     * Created in onAttach, returned as this fragment's view and unmounted in onDestroyView.
     */
    private var mReactRootView: ReactRootView? = null
    /**
     * Comes from the Application's reactNativeHost, so it is shared with other React screens
     * rather than owned by this fragment.
     */
    private var mReactInstanceManager: ReactInstanceManager? = null

    /**
     * Holds the listener of the pending permission request until that listener reports the result
     * as handled.
     */
    private var mPermissionListener: PermissionListener? = null


    /**
     * Filled in onCreateView and read in onActivityCreated. Reading it earlier would throw,
     * because the property is lateinit.
     */
    private lateinit var hashMap: HashMap<String, Any>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mReactRootView = ReactRootView(context)
        mReactInstanceManager = (requireActivity().application as Application).reactNativeHost.reactInstanceManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var appCompatActivity: AppCompatActivity = activity as AppCompatActivity
        if (appCompatActivity.supportActionBar != null)
            appCompatActivity.supportActionBar!!.hide()
        var customizacaoCliente: CustomizacaoCliente = CustomizacaoCliente(context)
        hashMap = HashMap()
        // The id sent to React is the code of FUNCIONALIDADE_ESPECIFICA_23 converted to a string.
        hashMap.put("id", FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_23.getCodigo().toString())
        hashMap.put("base_url", customizacaoCliente.urlFuncEspecifica23)
        return mReactRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing this fragment as lifecycle owner ties the callback to the fragment's lifecycle.
        // Back presses go to React, which calls invokeDefaultOnBackPressed when the JavaScript
        // side does not consume them.
        val callback = object : OnBackPressedCallback(true /* enabled by default */) {
            override fun handleOnBackPressed() {
                mReactInstanceManager?.onBackPressed()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val bundle = Bundle()
        GrupoFamiliaDAO(context).findLogado()
        var findAll: ConfiguracaoPO = ConfiguracaoDAO(context).get()
        var familiares = ArrayList<Any?>()
        // Each active family member contributes its stored login response, and Gson serializes the
        // list as a JSON array.
        for (grupoFamiliaTO in GrupoFamiliaDAO(context).findAtivo()) {
            familiares.add(grupoFamiliaTO.jsonRetornoLogin)
        }
        val gson = Gson()
        val json = JSONObject();
        json.put("id", hashMap.get("id"))
        json.put("base_url", hashMap.get("base_url"))
        json.put("protocolo_id", hashMap.get("protocolo_id"))


        bundle.putString("beneficiarios", gson.toJson(familiares))
        bundle.putString("funcionalidade", json.toString())
        // The configuration JSON is passed through unchanged, as it was stored.
        bundle.putString("configurador", findAll.json)
        // The three string entries of the bundle become the component's initial props.
        mReactRootView!!.startReactApplication(mReactInstanceManager, getMainComponentName(), bundle)
    }

    /**
     * super is not called, so results reach only the React instance.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mReactInstanceManager?.onActivityResult(requireActivity(), requestCode, resultCode, data)
    }

    /**
     * Keeps the listener and issues a fragment permission request, which routes the result back to
     * onRequestPermissionsResult below.
     */
    override fun requestPermissions(permissions: Array<String>?, requestCode: Int, listener: PermissionListener) {
        mPermissionListener = listener
        requestPermissions(permissions as Array<out String>, requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (mPermissionListener != null) {
            // A listener that returns true is finished and is dropped. Otherwise it stays for
            // later results.
            if (mPermissionListener!!.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                mPermissionListener = null
            }
        }
    }

    override fun invokeDefaultOnBackPressed() {
        if (mReactRootView != null)
            // Pops the Navigation back stack found from the root view, and does nothing if the
            // view was never created.
            Navigation.findNavController(mReactRootView!!).popBackStack();
    }

    override fun checkPermission(permission: String?, pid: Int, uid: Int): Int {
        val activity = requireActivity()
        // A null permission throws here because of the non-null assertion.
        return activity.checkPermission(permission!!, pid, uid)
    }

    override fun checkSelfPermission(permission: String?): Int {
        val activity = requireActivity()
        return activity.checkSelfPermission(permission!!)
    }

    fun getMainComponentName(): String {
        return "funcionalidadesRN"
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
            // Passing this fragment makes it the handler that React calls back for default back
            // presses.
            mReactInstanceManager!!.onHostResume(requireActivity(), this)
        }
    }

    override fun onDestroyView() {
        // Unmounting before super releases the React tree while the view still exists.
        mReactRootView?.unmountReactApplication()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

        if (mReactInstanceManager != null) {
            // Signals host destruction to the shared manager with the current activity.
            mReactInstanceManager!!.onHostDestroy(requireActivity())
        }
    }


}
