/*
 * Shows a React Native screen inside a fragment by mounting the shared ReactInstanceManager's root
 * view under the "funcionalidadesRN" component. Android calls the lifecycle methods in order:
 * onAttach creates the root view, onCreateView fills hashMap with the feature id, base URL and
 * protocol id, and onActivityCreated reads that map, the active family members and the stored
 * configuration into launch props. Pause, resume, activity results and back presses are forwarded
 * to the instance manager. Permission requests from JavaScript go through the fragment, and the
 * listener is kept until it reports it is done.
 */
package br.com.lannevio.cassi.medicamentos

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

class Medicamentos : FragmentExtended(), DefaultHardwareBackBtnHandler,
    PermissionAwareActivity {

    /**
     * Filled in onCreateView and read in onActivityCreated, which runs later; being lateinit,
     * reading it earlier would throw.
     */
    private lateinit var hashMap: HashMap<String, Any>
    private var mReactInstanceManager: ReactInstanceManager? = null

    private var mReactRootView: ReactRootView? = null

    private var mPermissionListener: PermissionListener? = null

    /**
     * Builds the root view here so that onCreateView can return it and onActivityCreated can start
     * the app in it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mReactRootView = ReactRootView(context)
        this.mReactInstanceManager =
            (requireActivity().application as Application).reactNativeHost.reactInstanceManager
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as AppCompatActivity?)!!.supportActionBar?.hide()
        val cliente = CustomizacaoCliente(context)

        // Null when the fragment has no arguments and "" when the key is missing; the later ?: ""
        // turns both into an empty string.
        val idRegistro by lazy { arguments?.getString("idRegistroParam", "") }

        hashMap = HashMap()
        hashMap["id"] = FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_26.codigo.toString()
        hashMap["base_url"] = cliente.urlFuncEspecifica26
        hashMap["protocolo_id"] = idRegistro ?: ""
        // The view is still empty here; it gets content only when onActivityCreated calls
        // startReactApplication.
        return mReactRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Listeners
        val callback: OnBackPressedCallback =
            object : OnBackPressedCallback(true /* enabled by default */) {
                // Back presses go first to React Native, which either lets JavaScript handle them
                // or calls invokeDefaultOnBackPressed on the handler passed in onResume.
                override fun handleOnBackPressed() {
                    mReactInstanceManager?.onBackPressed()
                }
            }
        // Tied to this fragment's lifecycle, so the callback works only while the fragment is
        // started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)

    }

    fun getMainComponentName(): String {
        return "funcionalidadesRN"
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val bundle = Bundle()
        GrupoFamiliaDAO(context).findLogado()
        val po: ConfiguracaoPO = ConfiguracaoDAO(context).get()

        val beneficiarios = arrayListOf<Any>()

        // Each active family member adds its stored login response, and Gson writes the list as a
        // JSON array under "beneficiarios".
        for (grupoFamiliaTO in GrupoFamiliaDAO(context).findAtivo()) {
            beneficiarios.add(grupoFamiliaTO.jsonRetornoLogin)
        }
        val gson = Gson()
        val funcionalidadeObj = JSONObject()
        funcionalidadeObj.put("id", hashMap["id"])
        funcionalidadeObj.put("base_url", hashMap["base_url"])
        funcionalidadeObj.put("protocolo_id", hashMap["protocolo_id"])
        bundle.putString("beneficiarios", gson.toJson(beneficiarios))
        bundle.putString("funcionalidade", funcionalidadeObj.toString())
        bundle.putString("configurador", po.json)
        // Launches the component with three string props, "beneficiarios", "funcionalidade" and
        // "configurador", each holding JSON text.
        mReactRootView!!.startReactApplication(
            mReactInstanceManager,
            getMainComponentName(),
            bundle
        );
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mReactInstanceManager?.onActivityResult(requireActivity(), requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()
        mReactInstanceManager?.onHostPause(requireActivity())
    }

    override fun onResume() {
        super.onResume()
        // Passing this makes the fragment the back-button fallback and the host that React Native
        // resumes.
        mReactInstanceManager?.onHostResume(requireActivity(), this)
    }

    override fun onDestroyView() {
        // Unmounts before the view is destroyed so the React root is detached while it is still in
        // place.
        mReactRootView?.unmountReactApplication()
        super.onDestroyView()
    }

    override fun requestPermissions(
        permissions: Array<String>?,
        requestCode: Int,
        listener: PermissionListener
    ) {
        // Kept until the result arrives in onRequestPermissionsResult, then passed to the
        // fragment's own request.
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
                // A listener that returns true has handled its request and is dropped; otherwise
                // it stays for later results.
                mPermissionListener = null
            }
        }
    }

    override fun invokeDefaultOnBackPressed() {
        mReactRootView?.let {
            // Pops this screen off the Navigation back stack found from the root view.
            Navigation.findNavController(it)
                .popBackStack();
        }

    }

    override fun checkPermission(permission: String?, pid: Int, uid: Int): Int {
        // Throws NullPointerException if JavaScript passes a null permission.
        return requireActivity().checkPermission(permission!!, pid, uid)
    }

    override fun checkSelfPermission(permission: String?): Int {
        return requireActivity().checkSelfPermission(permission!!)
    }


}
