/*
 * Hosts the React Native component funcionalidadesRN for the prescriptions feature code, using the
 * application-wide instance manager. The root view is built in onAttach, and hashMap is filled in
 * onCreateView with the feature code and an empty base URL. onActivityCreated packs the active
 * family members, the feature JSON and the stored configuration into string props and starts the
 * component. Lifecycle, back press, activity result and permission calls are forwarded to the
 * manager.
 */
package br.com.lannevio.cassi.prescricoesrn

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

class PrescricoesFragment : FragmentExtended(), DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    private var mReactInstanceManager: ReactInstanceManager? = null
    private var mPermissionListener: PermissionListener? = null
    private var mReactRootView: ReactRootView? = null
    private lateinit var hashMap: HashMap<String, Any>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mReactRootView = ReactRootView(context)
        mReactInstanceManager = (requireActivity().application as Application).reactNativeHost.reactInstanceManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        (activity as AppCompatActivity?)!!.supportActionBar?.hide()
        val cliente = CustomizacaoCliente(context)

        hashMap = HashMap()
        hashMap["id"] = FuncionalidadeTP.PRESCRICOES.codigo.toString()
        // No protocolo_id entry is ever set, so the map returns null for that key when the props
        // are built.
        hashMap["base_url"] = ""

        return mReactRootView
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Each back press reaches React first while the fragment is started; JavaScript
                // decides whether it falls through to invokeDefaultOnBackPressed.
                mReactInstanceManager?.onBackPressed()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val bundle = Bundle()
        GrupoFamiliaDAO(context).findLogado()
        val configuracao: ConfiguracaoPO = ConfiguracaoDAO(context).get()

        val list = ArrayList<Any>()
        GrupoFamiliaDAO(context).findAtivo().forEach { list.add(it.jsonRetornoLogin) }

        val gson = Gson()

        // Criar JSONObject
        val jsonObject = JSONObject()
        jsonObject.put("id", hashMap["id"])
        jsonObject.put("base_url", hashMap["base_url"])
        // JSONObject.put with a null value stores nothing, so funcionalidade serializes as just id
        // and an empty base_url, with no protocolo_id key.
        jsonObject.put("protocolo_id", hashMap["protocolo_id"])

        bundle.putString("beneficiarios", gson.toJson(list))
        bundle.putString("funcionalidade", jsonObject.toString())
        bundle.putString("configurador", configuracao.json)

        mReactRootView!!.startReactApplication(mReactInstanceManager, mainComponentName, bundle)
    }

    override fun onDestroyView() {
        // The root view itself survives, since it is created in onAttach, so the same view is
        // started again when onActivityCreated next runs.
        mReactRootView?.unmountReactApplication()
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mReactInstanceManager?.onActivityResult(requireActivity(), requestCode, resultCode, data)
    }

    override fun requestPermissions(permissions: Array<String>?, requestCode: Int, listener: PermissionListener) {
        mPermissionListener = listener
        // The listener is stored before the request so that onRequestPermissionsResult can hand it
        // the outcome.
        requestPermissions(permissions as Array<out String>, requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A listener that returns false stays registered for later results.
        if (mPermissionListener != null && mPermissionListener!!.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null
        }
    }

    override fun invokeDefaultOnBackPressed() {
        // Runs only when JavaScript does not consume the back press; it pops this destination off
        // the back stack of the NavController found from the root view.
        mReactRootView?.let {
            Navigation.findNavController(it).popBackStack()
        }
    }


    val mainComponentName: String
        get() = "funcionalidadesRN"


    override fun checkPermission(permission: String?, pid: Int, uid: Int): Int {
        // permission is asserted non-null, so a null value throws here instead of reaching the
        // activity.
        return requireActivity().checkPermission(permission!!, pid, uid)
    }

    override fun checkSelfPermission(permission: String?): Int {
        return requireActivity().checkSelfPermission(permission!!)
    }


    override fun onPause() {
        super.onPause()
        if (mReactInstanceManager != null) {
            mReactInstanceManager!!.onHostPause(requireActivity())
        }
    }

    override fun onResume() {
        super.onResume()
        // Resume registers this fragment as the back-button handler and passes the current
        // activity to the manager; pause tells the manager the host has left the foreground.
        if (mReactInstanceManager != null) {
            mReactInstanceManager!!.onHostResume(requireActivity(), this)
        }
    }
}
