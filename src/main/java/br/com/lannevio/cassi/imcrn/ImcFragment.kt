/*
 * Hosts a React Native screen inside a navigation fragment and hands it the active family members,
 * the stored configuration and a feature descriptor as startup properties. onAttach creates the
 * root view and takes the application's shared ReactInstanceManager. onCreateView fills hashMap
 * with the feature id, base URL and record id, then returns that root view. onActivityCreated
 * turns hashMap and the database reads into JSON strings and starts the JS component. Back
 * presses, activity results, permission requests and pause/resume are passed on to the React
 * instance, and a back press that JS leaves unhandled pops the navigation back stack.
 */
package br.com.lannevio.cassi.imcrn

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

class ImcFragment : FragmentExtended(), DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    private var mReactInstanceManager: ReactInstanceManager? = null
    private var mReactRootView: ReactRootView? = null
    private var mPermissionListener: PermissionListener? = null
    /**
     * Filled in onCreateView and read in onActivityCreated. This relies on the fragment lifecycle
     * running onCreateView first, because reading a lateinit before it is set throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var hashMap: HashMap<String, Any>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The root view is made here, before onCreateView, so one instance serves as the
        // fragment's view and is later started and unmounted.
        mReactRootView = ReactRootView(context)
        mReactInstanceManager =
            (requireActivity().application as br.com.lannevio.Application).reactNativeHost.reactInstanceManager
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The host must be an AppCompatActivity, since any other activity makes this cast throw.
        val activity = activity as AppCompatActivity
        val supportActionBar = activity.supportActionBar

        if (supportActionBar != null) {
            supportActionBar.hide()
        }

        val customizacaoCliente = CustomizacaoCliente(context)

        // getString returns the "" default when the key is missing and null only when there are no
        // arguments. The elvis below also turns that null into "", so protocolo_id is always a
        // string.
        val idRegistro: String? by lazy {
            arguments?.getString("idRegistroParam", "")
        }

        hashMap = HashMap()
        hashMap["id"] = FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_14.codigo.toString()
        hashMap["base_url"] = customizacaoCliente.urlFuncEspecifica14
        hashMap["protocolo_id"] = idRegistro ?: ""

        return mReactRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enabled from the start and tied to this fragment's lifecycle through addCallback(this,
        // ...), so it stops intercepting once the fragment is destroyed. React Native sends the
        // press to JS and falls back to invokeDefaultOnBackPressed when JS does not handle it.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                mReactInstanceManager?.onBackPressed()
            }
        }

        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val initialProperties = Bundle()

        GrupoFamiliaDAO(context).findLogado()
        val configuracaoTO = ConfiguracaoDAO(context).get()

        // Each active record adds its jsonRetornoLogin value, and Gson serializes the whole list
        // into the "beneficiarios" string, so no active records gives "[]".
        val listGrupoFamiliaTO: MutableList<Any?> = ArrayList()
        val ativos = GrupoFamiliaDAO(context).findAtivo()
        for (grupoFamiliaTO in ativos) {
            listGrupoFamiliaTO.add(grupoFamiliaTO.jsonRetornoLogin)
        }

        val beneficiario = Gson()
        val funcionalidade = JSONObject()
        // JS receives this descriptor as one JSON string. For example, with idRegistroParam "abc"
        // it carries "protocolo_id":"abc" next to the feature id and base URL.
        funcionalidade.put("id", hashMap["id"])
        funcionalidade.put("base_url", hashMap["base_url"])
        funcionalidade.put("protocolo_id", hashMap["protocolo_id"])

        initialProperties.putString("beneficiarios", beneficiario.toJson(listGrupoFamiliaTO))
        initialProperties.putString("funcionalidade", funcionalidade.toString())
        initialProperties.putString("configurador", configuracaoTO.json)


        // The !! relies on onAttach having already made the root view. Indicarprestador starts the
        // same component name, so the funcionalidade id is what tells the two screens apart.
        mReactRootView!!.startReactApplication(mReactInstanceManager, mainComponentName, initialProperties)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mReactInstanceManager?.onActivityResult(
            requireActivity(),
            requestCode,
            resultCode,
            data
        )
    }

    override fun requestPermissions(
        permissions: Array<String>?,
        requestCode: Int,
        listener: PermissionListener
    ) {
        mPermissionListener = listener
        // Only one listener is kept, so a second request made before the first result arrives
        // replaces it. The answer comes back through onRequestPermissionsResult below.
        requestPermissions(permissions as Array<out String>, requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (mPermissionListener != null) {
            if (mPermissionListener!!.onRequestPermissionsResult(
                    requestCode,
                    permissions,
                    grantResults
                )
            ) {
                // The listener is dropped only when it reports the result as handled. Otherwise it
                // stays for later results.
                mPermissionListener = null
            }
        }
    }

    /**
     * React Native calls this when JS leaves a back press unhandled, and popping the back stack
     * closes this screen.
     */
    override fun invokeDefaultOnBackPressed() {
        if (mReactRootView != null) {
            Navigation.findNavController(mReactRootView!!).popBackStack()
        }
    }

    override fun checkPermission(permission: String?, pid: Int, uid: Int): Int {
        val activity: FragmentActivity = requireActivity()
        return activity.checkPermission(permission!!, pid, uid)
    }

    override fun checkSelfPermission(permission: String?): Int {
        val activity: FragmentActivity = requireActivity()
        return activity.checkSelfPermission(permission!!)
    }

    override fun onPause() {
        super.onPause()
        mReactInstanceManager?.onHostPause(requireActivity())
    }

    override fun onResume() {
        super.onResume()
        // Passing this registers the fragment as the default back handler that
        // invokeDefaultOnBackPressed relies on. Pause and resume keep the shared instance in step
        // with the fragment.
        mReactInstanceManager?.onHostResume(requireActivity(), this)
    }

    override fun onDestroyView() {
        // Detaches the JS component from the root view before the view is torn down.
        mReactRootView?.unmountReactApplication()
        super.onDestroyView()
    }

    val mainComponentName: String
        get() = "funcionalidadesRN"
}
