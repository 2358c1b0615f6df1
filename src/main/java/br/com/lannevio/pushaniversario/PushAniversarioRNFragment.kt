/*
 * Hosts a React Native screen inside a fragment, passing it the active family group, the stored
 * configuration and a feature descriptor as initial props. onCreateView builds the descriptor map
 * and returns the root view. onActivityCreated then reads that map to start the React application,
 * so the two must run in that order. Lifecycle events, back presses, activity results and
 * permission requests are forwarded to the ReactInstanceManager taken from the Application's React
 * Native host.
 */
package br.com.lannevio.pushaniversario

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

class PushAniversarioRNFragment : FragmentExtended(), DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    private var mReactInstanceManager: ReactInstanceManager? = null
    private var mReactRootView: ReactRootView? = null
    private var mPermissionListener: PermissionListener? = null
    /**
     * Set in onCreateView and read in onActivityCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var hashMap: HashMap<String, Any>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A new root view is made on each attach, while the instance manager comes from the
        // Application-wide host.
        mReactRootView = ReactRootView(context)
        mReactInstanceManager =
            (requireActivity().application as Application).reactNativeHost.reactInstanceManager
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val mActionBar = (activity as AppCompatActivity).supportActionBar
        mActionBar?.hide()

        val customizacaoCliente = CustomizacaoCliente(context)
        val bundle = arguments
        // A null arguments bundle gives null and a missing key gives the default empty string;
        // either way protocolo_id becomes an empty string.
        val idRegistroParam by lazy { bundle?.getString("idRegistroParam", "") }

        // The map carries the descriptor from onCreateView to onActivityCreated, where it is
        // copied into the funcionalidade JSON.
        hashMap = hashMapOf(
            "id" to FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_24.codigo.toString(),
            "base_url" to customizacaoCliente.urlFuncEspecifica24,
            "protocolo_id" to (idRegistroParam.orEmpty())

        )


        // The root view is returned empty; React content is mounted into it later in
        // onActivityCreated.
        return mReactRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses go to React first; when JS does not handle one, React calls
        // invokeDefaultOnBackPressed below.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                mReactInstanceManager?.onBackPressed()
            }
        }
        // Registered with this fragment as lifecycle owner, so the callback is removed when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val bundle = Bundle()

        GrupoFamiliaDAO(context).findLogado()
        val configurador = ConfiguracaoDAO(context).get()
        val titularList = mutableListOf<String>()

        // Each active member's stored login JSON string is collected. Gson then serializes the
        // list as an array of strings, so one entry {"a":1} arrives in JS as "{\"a\":1}", not as
        // an object.
        for (grupoFamiliaTO in GrupoFamiliaDAO(context).findAtivo()) {
            titularList.add(grupoFamiliaTO.jsonRetornoLogin)
        }

        val gson = Gson()
        val jsonFuncionalidade = JSONObject()

        // The three map entries are repacked into one JSON object and sent as a single string
        // prop.
        jsonFuncionalidade.put("id", hashMap["id"])
        jsonFuncionalidade.put("base_url", hashMap["base_url"])
        jsonFuncionalidade.put("protocolo_id", hashMap["protocolo_id"])


        bundle.putString("beneficiarios", gson.toJson(titularList))
        bundle.putString("funcionalidade", jsonFuncionalidade.toString())
        bundle.putString("configurador", configurador.json)
        // The bundle becomes the root component's initial props: beneficiarios, funcionalidade and
        // configurador, all as strings.
        mReactRootView!!.startReactApplication(
            mReactInstanceManager,
            mainComponentName,
            bundle
        )

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarded so React modules that launched activities receive their results.
        mReactInstanceManager?.onActivityResult(requireActivity(), requestCode, resultCode, data)
    }

    override fun requestPermissions(
        permissions: Array<String>?,
        requestCode: Int,
        listener: PermissionListener
    ) {
        // The listener is kept until it reports that it handled a result.
        mPermissionListener = listener
        requestPermissions(permissions as Array<out String>, requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (mPermissionListener != null) {
            // A listener returning true is finished and cleared; one returning false stays
            // registered for later results.
            if (mPermissionListener!!.onRequestPermissionsResult(
                    requestCode, permissions, grantResults
                )
            ) {
                mPermissionListener = null
            }
        }
    }

    override fun invokeDefaultOnBackPressed() {
        // Pops this destination from the navigation controller that owns the root view.
        mReactRootView?.let { Navigation.findNavController(it).popBackStack() }
    }

    override fun checkPermission(permission: String?, pid: Int, uid: Int): Int {
        // Permission checks are delegated to the host activity.
        return requireActivity().checkPermission(permission!!, pid, uid)
    }

    override fun checkSelfPermission(permission: String?): Int {
        return requireActivity().checkSelfPermission(permission!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unmounts the JS component, and onActivityCreated starts it again on the same root view
        // if the view is recreated.
        mReactRootView?.unmountReactApplication()
    }

    override fun onDestroy() {
        super.onDestroy()
        // activity may already be null here, and the let then skips the host-destroy call.
        activity?.let { mReactInstanceManager?.onHostDestroy(it) }
    }

    override fun onPause() {
        super.onPause()
        // Tells React its host is paused so JS timers and listeners can stop.
        mReactInstanceManager?.onHostPause(requireActivity())
    }

    override fun onResume() {
        super.onResume()
        // Passing this makes the fragment the handler React calls through
        // invokeDefaultOnBackPressed.
        mReactInstanceManager?.onHostResume(requireActivity(), this)
    }
    /**
     * Must match the component name registered on the JS side, since it selects which component is
     * mounted.
     */
    val mainComponentName: String
        get() = "funcionalidadesRN"
}
