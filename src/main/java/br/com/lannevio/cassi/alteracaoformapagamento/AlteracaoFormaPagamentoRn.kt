/*
 * Hosts a React Native screen inside a fragment, rendering the "funcionalidadesRN" component
 * through the app-wide instance manager. onAttach creates the root view. onCreateView fills the
 * feature map from the fragment arguments and the client customization. onActivityCreated turns
 * that map, plus stored family-group and configuration data, into the string props that start the
 * JS app, so the map must be built before the app starts. Back presses, activity results,
 * permission requests and pause/resume go to the instance manager or to the stored listener, and
 * the JS app is unmounted when the fragment's view is destroyed.
 */
package br.com.lannevio.cassi.alteracaoformapagamento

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

import java.util.HashMap

import org.json.JSONObject

class AlteracaoFormaPagamentoRn : FragmentExtended(), DefaultHardwareBackBtnHandler,
    PermissionAwareActivity {
    private var mReactRootView: ReactRootView? = null
    private var mReactInstanceManager: ReactInstanceManager? = null
    private lateinit var hashMap: HashMap<String, Any>
    private var mPermissionListener: PermissionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The root view is created here, before onCreateView returns it, so the same instance is
        // both the fragment's view and the React mount point.
        mReactRootView = ReactRootView(context)
        // The manager comes from the Application's React Native host, so this fragment shares it
        // rather than owning it.
        mReactInstanceManager =
            (requireActivity().application as Application).reactNativeHost.reactInstanceManager
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as AppCompatActivity).supportActionBar?.hide()

        val cliente = CustomizacaoCliente(context)
        // A missing "idRegistroParam" key yields "" from getString. Missing arguments yield null,
        // which the elvis at protocolo_id also turns into "".
        val idRegistro = lazy {
            arguments?.getString("idRegistroParam", "")
        }

        // All three values are strings; the feature code is converted with toString so the JS side
        // receives it as text.
        hashMap = hashMapOf<String, Any>(
            Pair("id", FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_20.codigo.toString()),
            Pair("base_url", cliente.urlFuncEspecifica20),
            Pair("protocolo_id", idRegistro.value ?: "")
        )

        return mReactRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this fragment's lifecycle and always enabled, so React Native
        // sees every back press first. If JS does not consume it, invokeDefaultOnBackPressed pops
        // the navigation stack.
        requireActivity().onBackPressedDispatcher.addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    mReactInstanceManager?.onBackPressed()
                }
            })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val propriedades: Bundle = Bundle()
        GrupoFamiliaDAO(context).findLogado()

        val configuracaoDAO = ConfiguracaoDAO(context)
        val configuracaoTO = configuracaoDAO.get()

        // Each active family-group record adds its stored login response, and Gson serializes the
        // list into the "beneficiarios" JSON array.
        val list = ArrayList<Any?>()
        val listTO = GrupoFamiliaDAO(context).findAtivo()
        for (inclusaoTO in listTO) {
            list.add(inclusaoTO.jsonRetornoLogin)
        }

        val gson = Gson()
        // Built from the map filled in onCreateView; hashMap is lateinit, so this throws if
        // onCreateView has not run first.
        val jsonObject = JSONObject()
        jsonObject.put("id", hashMap["id"])
        jsonObject.put("base_url", hashMap["base_url"])
        jsonObject.put("protocolo_id", hashMap["protocolo_id"])

        propriedades.putString("beneficiarios", gson.toJson(list))
        propriedades.putString("funcionalidade", jsonObject.toString())
        propriedades.putString("configurador", configuracaoTO.json)

        // getMainComponentName() must match the name registered on the JS side.
        mReactRootView!!.startReactApplication(
            mReactInstanceManager,
            getMainComponentName(),
            propriedades
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mReactInstanceManager?.onActivityResult(requireActivity(), requestCode, resultCode, data)
    }

    override fun requestPermissions(
        permissions: Array<out String>?,
        requestCode: Int,
        listener: PermissionListener
    ) {
        // Kept until a result arrives, so onRequestPermissionsResult can route the result back to
        // React Native.
        mPermissionListener = listener
        requestPermissions(permissions!!, requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The listener is cleared only when it returns true; otherwise it stays to receive later
        // results.
        mPermissionListener?.let {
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
     * React Native calls this when JS leaves a back press unhandled.
     */
    override fun invokeDefaultOnBackPressed() {
        mReactRootView?.let {
            Navigation.findNavController(it)
                .popBackStack()
        }
    }

    override fun checkPermission(permission: String, pid: Int, uid: Int): Int {
        return requireActivity().checkPermission(permission, pid, uid)
    }

    override fun checkSelfPermission(permission: String): Int {
        return requireActivity().checkSelfPermission(permission)
    }

    override fun onPause() {
        super.onPause()

        mReactInstanceManager?.onHostPause(requireActivity())
    }

    override fun onResume() {
        super.onResume()

        // Passing this fragment registers it as the back-button handler for the resumed host.
        mReactInstanceManager?.onHostResume(requireActivity(), this)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Detaches the JS component from the root view when the fragment's view goes away.
        mReactRootView?.unmountReactApplication()
    }

    fun getMainComponentName(): String {
        return "funcionalidadesRN"
    }
}
