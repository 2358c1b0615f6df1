/*
 * Shows a React Native screen in a navigation fragment and follows the same flow as ImcFragment,
 * but for feature code 28 and its own base URL. onAttach prepares the root view and the
 * application's shared ReactInstanceManager. onCreateView records the feature id, URL and optional
 * record id in hashMap. onActivityCreated packs these with active family members and the
 * configuration into string properties and starts "funcionalidadesRN". Lifecycle, back,
 * activity-result and permission events are passed to the React instance. Unlike ImcFragment, it
 * unmounts after super.onDestroyView and also reports host destruction in onDestroy.
 */
package br.com.lannevio.cassi.indicarprestador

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

class Indicarprestador : FragmentExtended(), DefaultHardwareBackBtnHandler,
    PermissionAwareActivity {
    private var mReactInstanceManager: ReactInstanceManager? = null
    private var mReactRootView: ReactRootView? = null
    private var mPermissionListener: PermissionListener? = null
    /**
     * Only valid after onCreateView has run, which the lifecycle guarantees before
     * onActivityCreated reads it.
     */
    private lateinit var hashMap: HashMap<String, Any>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created on attach, so onCreateView can return it and onActivityCreated can start the app
        // on it.
        mReactRootView = ReactRootView(context)
        mReactInstanceManager =
            (requireActivity().application as br.com.lannevio.Application).reactNativeHost.reactInstanceManager
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Throws ClassCastException unless the host is an AppCompatActivity. A missing action bar
        // is skipped.
        val activity = activity as AppCompatActivity
        val supportActionBar = activity.supportActionBar

        if (supportActionBar != null) {
            supportActionBar.hide()
        }

        val customizacaoCliente = CustomizacaoCliente(context)

        // A lazy local is read once when protocolo_id is built. A missing key yields "", and
        // missing arguments yield null, which becomes "" below.
        val idRegistro: String? by lazy {
            arguments?.getString("idRegistroParam", "")
        }

        hashMap = HashMap()
        hashMap["id"] = FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_28.codigo.toString()
        hashMap["base_url"] = customizacaoCliente.urlFuncEspecifica28
        hashMap["protocolo_id"] = idRegistro ?: ""

        return mReactRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bound to the fragment's lifecycle, so the dispatcher drops it when the fragment is
        // destroyed. Presses go to JS first and reach invokeDefaultOnBackPressed only if JS does
        // not consume them.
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

        // Collects jsonRetornoLogin from every active family record. An empty query result
        // serializes to "[]".
        val listGrupoFamiliaTO: MutableList<Any?> = ArrayList()
        val ativos = GrupoFamiliaDAO(context).findAtivo()
        for (grupoFamiliaTO in ativos) {
            listGrupoFamiliaTO.add(grupoFamiliaTO.jsonRetornoLogin)
        }

        val beneficiario = Gson()
        val funcionalidade = JSONObject()
        // The three hashMap entries become one JSON object sent to JS as the "funcionalidade"
        // string.
        funcionalidade.put("id", hashMap["id"])
        funcionalidade.put("base_url", hashMap["base_url"])
        funcionalidade.put("protocolo_id", hashMap["protocolo_id"])

        initialProperties.putString("beneficiarios", beneficiario.toJson(listGrupoFamiliaTO))
        initialProperties.putString("funcionalidade", funcionalidade.toString())
        initialProperties.putString("configurador", configuracaoTO.json)


        // Needs the root view from onAttach (hence !!) and the hashMap from onCreateView. The
        // funcionalidade id selects this screen's behaviour inside the shared component.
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
        // Stores the React listener, replacing any earlier one, before asking the system. The
        // result returns through onRequestPermissionsResult.
        requestPermissions(permissions as Array<out String>, requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (mPermissionListener != null) {
            // The listener is cleared only when it returns true. A false return keeps it for the
            // next result.
            if (mPermissionListener!!.onRequestPermissionsResult(
                    requestCode,
                    permissions,
                    grantResults
                )
            ) {
                mPermissionListener = null
            }
        }
    }

    /**
     * The default back action once JS declines the press is to pop this fragment's destination.
     */
    override fun invokeDefaultOnBackPressed() {
        if (mReactRootView != null) {
            Navigation.findNavController(mReactRootView!!).popBackStack()
        }
    }

    override fun checkPermission(permission: String?, pid: Int, uid: Int): Int {
        val activity: FragmentActivity = requireActivity()
        // The permission must be non-null. The host activity answers the check for the given pid
        // and uid.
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
        // Registers this fragment as React's default back handler while resumed.
        mReactInstanceManager?.onHostResume(requireActivity(), this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super.onDestroyView, and it detaches the JS component from the root view.
        mReactRootView?.unmountReactApplication()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reports host destruction to the shared instance. requireActivity() still works because
        // onDestroy runs before onDetach.
        mReactInstanceManager?.onHostDestroy(requireActivity())
    }

    val mainComponentName: String
        get() = "funcionalidadesRN"
}
