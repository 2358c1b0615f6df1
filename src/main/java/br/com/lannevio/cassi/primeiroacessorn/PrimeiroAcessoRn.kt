/*
 * Hosts a React Native screen inside a navigation fragment and feeds it the active family group,
 * the stored configuration and a descriptor for specific feature 12. onAttach creates the root
 * view and takes the app-wide ReactInstanceManager from the Application's host. onCreateView fills
 * hashMap, and onActivityCreated turns it into initial props and starts the component, so this
 * lifecycle order is required. Pause, resume, activity results, back presses and permission
 * requests are forwarded to the instance manager or to the listener React supplies, with the
 * fragment acting as the permission-aware activity.
 */
package br.com.lannevio.cassi.primeiroacessorn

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

class PrimeiroAcessoRn : FragmentExtended(),
    DefaultHardwareBackBtnHandler,
    PermissionAwareActivity   {
    /**
     * Name of the JS component started in the root view; RcvRnFragment starts the same name and
     * differs only in the funcionalidade props.
     */
    val mainComponentName: String
        get() = "funcionalidadesRN"
    private var mReactInstanceManager: ReactInstanceManager? = null
    private var mReactRootView: ReactRootView? = null
    private var mPermissionListener: PermissionListener? = null
    /**
     * Filled in onCreateView and read in onActivityCreated; reading it before onCreateView has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var hashMap: HashMap<String, Any?>
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mReactRootView = ReactRootView(context)
        this.mReactInstanceManager = (requireActivity().application as Application).reactNativeHost.reactInstanceManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val activity = activity as AppCompatActivity?
        activity!!.supportActionBar?.hide()

        val customizacaoCliente = CustomizacaoCliente(context)
        // getString returns "" when the key is missing, and the whole expression is null when
        // there are no arguments; in both cases protocolo_id ends up as "".
        val idRegistro by lazy {arguments?.getString("idRegistroParam","")}
        hashMap = HashMap()
        hashMap["id"] = FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_12.codigo.toString()
        hashMap["base_url"] = customizacaoCliente.urlFuncEspecifica12
        hashMap["protocolo_id"] = idRegistro ?: ""

        return this.mReactRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enabled from the start and tied to this fragment's lifecycle, so it only intercepts back
        // while the fragment is started; React gets the press first and calls
        // invokeDefaultOnBackPressed if JS does not consume it.
        val beckCallBack = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (this@PrimeiroAcessoRn.mReactInstanceManager != null) {
                    this@PrimeiroAcessoRn.mReactInstanceManager!!.onBackPressed()
                }
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, beckCallBack)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val initialProperties = Bundle()

        GrupoFamiliaDAO(context).findLogado()

        var configuracao = ConfiguracaoDAO(context).get()

        val beneficiariosArray = ArrayList<Any?>()
        val grupoFamilia = GrupoFamiliaDAO(context).findAtivo()
        val gson = Gson()

        // Collects each active member's login payload; an empty group yields "[]" as the
        // beneficiarios prop.
        for (beneficiario in grupoFamilia) {
            beneficiariosArray.add(beneficiario.jsonRetornoLogin)
        }

        val jsonAlvoCompleto = JSONObject()

        jsonAlvoCompleto.put("id", hashMap["id"]);
        jsonAlvoCompleto.put("base_url", hashMap["base_url"]);
        jsonAlvoCompleto.put("protocolo_id", hashMap["protocolo_id"]);


        initialProperties.putString("beneficiarios", gson.toJson(beneficiariosArray));
        initialProperties.putString("funcionalidade", jsonAlvoCompleto.toString());
        initialProperties.putString("configurador", configuracao.json);

        // The root view was created in onAttach, which runs before this callback, so the assertion
        // holds here.
        mReactRootView!!.startReactApplication(this.mReactInstanceManager, this.mainComponentName, initialProperties)

    }

    override fun onDestroyView() {
        this.mReactRootView?.unmountReactApplication()
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (this.mReactInstanceManager != null) {
            this.mReactInstanceManager!!.onActivityResult(requireActivity(), requestCode, resultCode, data)
        }
    }

    /**
     * Keeps React's listener so onRequestPermissionsResult can hand the outcome back, then calls
     * the Fragment overload so the result is delivered to this fragment.
     */
    override fun requestPermissions(permissions: Array<String?>?, requestCode: Int, listener: PermissionListener) {
        this.mPermissionListener = listener
        this.requestPermissions(permissions!!, requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The listener is dropped only when it reports the result as handled; otherwise it stays
        // set for later results.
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
        if (this.mReactRootView == null) {
        } else {
            // The NavController is found by walking up from the root view, so a back press that JS
            // leaves unhandled pops the current destination.
            val navController = Navigation.findNavController(this.mReactRootView!!)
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
        if (this.mReactInstanceManager != null) {
            this.mReactInstanceManager!!.onHostPause(requireActivity())
        }
    }

    override fun onResume() {
        super.onResume()
        if (this.mReactInstanceManager != null) {
            // Passing this registers the fragment as the default back handler, which is how
            // invokeDefaultOnBackPressed gets called.
            this.mReactInstanceManager!!.onHostResume(requireActivity(), this)
        }
    }
}
