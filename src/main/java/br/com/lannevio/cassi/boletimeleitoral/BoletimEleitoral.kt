/*
 * Embeds a React Native screen in a navigation fragment. The root view and the shared
 * ReactInstanceManager are set up in onAttach. onCreateView fills hashMap and returns the root
 * view, and onActivityCreated, which runs afterwards, reads it to build the launch props. Those
 * props carry the feature data, the active family group records and the stored configuration, all
 * as JSON strings. Lifecycle, back-press, activity-result and permission calls are passed to React
 * Native, and the React application is unmounted in onDestroy.
 */
package br.com.lannevio.cassi.boletimeleitoral

import android.app.Activity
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

class BoletimEleitoral : FragmentExtended(), DefaultHardwareBackBtnHandler,
    PermissionAwareActivity {

    private var mReactInstanceManager: ReactInstanceManager? = null
    private var mReactRootView: ReactRootView? = null
    private var mPermissionListener: PermissionListener? = null
    /**
     * Set in onCreateView and read in onActivityCreated. Reading it before onCreateView has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var hashMap: HashMap<String, Any>


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created once per attach. onCreateView returns this same instance every time the view is
        // recreated.
        mReactRootView = ReactRootView(context)
        mReactInstanceManager =
            (requireActivity().application as Application).reactNativeHost.reactInstanceManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {


        (activity as AppCompatActivity).supportActionBar?.hide()

        val cli = CustomizacaoCliente(context);

        // Protocol id handed over through the fragment arguments
        val idRegistro by lazy {
            // The default "" covers a missing key, so null is only possible when the fragment has
            // no arguments. The ?: below turns that case into "".
            arguments?.getString("idRegistroParam", "")
        }

        // Every value is a String. For example, the feature code goes in as its decimal text.
        hashMap = hashMapOf(
            Pair("id", FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_31.codigo.toString()),
            Pair("base_url", cli.urlFuncEspecifica31),
            Pair("protocolo_id", idRegistro ?: "")
        )

        return mReactRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enabled from the start, so every back press goes to React Native first. React Native
        // calls invokeDefaultOnBackPressed when the JS side does not consume it.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (mReactInstanceManager != null) {
                    mReactInstanceManager!!.onBackPressed();
                }
            }
        }
        // Passing this ties the callback to the fragment lifecycle, so it is removed when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback);
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val bundle = Bundle()

        GrupoFamiliaDAO(context).findLogado();

        val configuracaoPO: ConfiguracaoPO = ConfiguracaoDAO(context).get();
        val arrayGrupoFamiliaTO = ArrayList<Any?>()
        val grupoFamiliaTOs = GrupoFamiliaDAO(context).findAtivo()
        // Each active record contributes its jsonRetornoLogin. With no active records the list
        // stays empty and serializes as "[]".
        for (grupoFamiliaTO in grupoFamiliaTOs) {
            arrayGrupoFamiliaTO.add(grupoFamiliaTO.jsonRetornoLogin)
        }

        val gson = Gson()

        val funcionalidadeData = JSONObject()
        // Copies the three entries set in onCreateView into the object sent under the
        // "funcionalidade" key.
        funcionalidadeData.put("id", hashMap["id"])
        funcionalidadeData.put("base_url", hashMap["base_url"])
        funcionalidadeData.put("protocolo_id", hashMap["protocolo_id"])

        bundle.putString("beneficiarios", gson.toJson(arrayGrupoFamiliaTO))
        bundle.putString("funcionalidade", funcionalidadeData.toString())
        bundle.putString("configurador", configuracaoPO.json)


        // The root view outlives view recreation, so this check prevents a second start on it. A
        // recreated view keeps the props from the first start.
        if (mReactRootView!!.reactInstanceManager == null) {
            mReactRootView!!.startReactApplication(mReactInstanceManager, getMainComponentName(), bundle)
        }
    }


    /**
     * Forwarded so that native modules waiting on an activity result receive it.
     */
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
        permissions: Array<String>?,
        requestCode: Int,
        listener: PermissionListener
    ) {
        // Only one listener is kept, and a newer request replaces a pending one. The result
        // arrives in onRequestPermissionsResult.
        mPermissionListener = listener
        requestPermissions(permissions as Array<out String>, requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The listener is cleared only when it reports the result as handled by returning true.
        // Otherwise it stays for later results.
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
        if (mReactRootView != null) {
            // Runs when JS leaves the back press unhandled, and pops the navigation back stack
            // found through the root view.
            Navigation.findNavController(mReactRootView!!).popBackStack()
        }

    }

    override fun checkPermission(permission: String?, pid: Int, uid: Int): Int {
        val activity: Activity = requireActivity()
        // A null permission throws NullPointerException here.
        return activity.checkPermission(permission!!, pid, uid)
    }


    override fun checkSelfPermission(permission: String?): Int {
        val activity: Activity = requireActivity()
        return activity.checkSelfPermission(permission!!)
    }


    override fun onPause() {
        super.onPause()
        if (mReactInstanceManager != null) mReactInstanceManager!!.onHostPause(requireActivity())
    }


    override fun onResume() {
        super.onResume()
        // Passing this registers the fragment as the handler whose invokeDefaultOnBackPressed
        // React Native calls.
        if (mReactInstanceManager != null) mReactInstanceManager!!.onHostResume(
            requireActivity(),
            this
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        mReactRootView?.unmountReactApplication()
    }

    /**
     * Must match the component name registered on the JS side.
     */
    fun getMainComponentName(): String {
        return "funcionalidadesRN"
    }
}
