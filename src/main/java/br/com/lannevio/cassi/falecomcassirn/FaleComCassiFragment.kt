/*
 * Embeds a React Native screen in a navigation fragment and feeds it data from local storage.
 * onAttach creates the root view and takes the shared instance manager from the application.
 * onCreateView collects screen parameters into hashMap, and onActivityCreated reads them, so
 * hashMap must be filled before that callback runs. onActivityCreated then adds the beneficiary
 * and configuration data and starts the React component. Afterwards the fragment forwards pause
 * and resume, activity results, permission requests and back presses to React.
 */
package br.com.lannevio.cassi.falecomcassirn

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
import br.com.lannevio.configuracao.PreferenciasActivity
import br.com.lannevio.persistencia.dao.ConfiguracaoDAO
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.util.CustomizacaoCliente

import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.google.gson.Gson

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

class FaleComCassiFragment : FragmentExtended(), DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    private var mReactInstanceManager: ReactInstanceManager? = null
    private var mReactRootView : ReactRootView? = null
    private var mPermissionListener: PermissionListener? = null
    /**
     * Filled in onCreateView and read in onActivityCreated; because it is lateinit, reading it
     * first throws.
     */
    private lateinit var hashMap: HashMap<String, Any>


    override fun onAttach(context: Context) {
        super.onAttach(context)
        mReactRootView = ReactRootView(context)
        mReactInstanceManager =
            (requireActivity().application as Application).reactNativeHost.reactInstanceManager
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.hide()
        // When the argument key is absent the getString default gives ""; when there are no
        // arguments at all the result is null, and the elvis on the hashMap lines turns it into
        // "".
        val idRedirecionar by lazy { arguments?.getString(PreferenciasActivity.REDIRECIONAR_RELATAR_ERRO_PARAM, "") }
        val cliente = CustomizacaoCliente(context)
        val idRegistro by lazy { arguments?.getString("idRegistroParam","") }

        // Parameters handed to the React Native screen as "funcionalidade"
        hashMap = HashMap();
        hashMap["id"] = FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_10.codigo.toString();
        hashMap["base_url"] = cliente.urlFuncEspecifica10;
        hashMap["protocolo_id"] = idRegistro ?: "";
        hashMap["type_message"] = idRedirecionar ?: "";

        // Hands back the same root view built in onAttach rather than inflating a layout.
        return mReactRootView!!;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback is enabled from the start and tied to this fragment's lifecycle, so while
        // the fragment is started a back press goes to React first; React calls
        // invokeDefaultOnBackPressed if the JS side does not consume it.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                mReactInstanceManager?.onBackPressed()
            }
        })
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val gson = Gson();
        val initialProperties = Bundle()
        GrupoFamiliaDAO(context).findLogado()
        var configurador = ConfiguracaoDAO(context).get()
        // Each active family-group entry contributes its login JSON; Gson then serialises the list
        // as one JSON array string.
        var beneficiarios = ArrayList<Any?>(0)
        var item = GrupoFamiliaDAO(context).findAtivo();
        for(to in item){
            beneficiarios.add(to.getJsonRetornoLogin())
        }
        // Rebuilds the four hashMap entries as a JSON object so React receives "funcionalidade" as
        // one JSON string, e.g. a missing idRegistroParam arrives as "protocolo_id":"".
        var function = JSONObject();
            function.put("id",hashMap["id"]);
            function.put("base_url",hashMap["base_url"]);
            function.put("protocolo_id",hashMap["protocolo_id"]);
            function.put("type_message",hashMap["type_message"]);
        initialProperties.putString("beneficiarios", gson.toJson(beneficiarios))
        initialProperties.putString("funcionalidade", function.toString())
        initialProperties.putString("configurador", configurador.json)

        // Mounts the component named by getMainComponentName with the three string properties;
        // that name must match the component registered on the JS side.
        mReactRootView!!.startReactApplication(mReactInstanceManager, getMainComponentName(), initialProperties)
    }

    fun getMainComponentName(): String {
        return "funcionalidadesRN"
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mReactInstanceManager?.onActivityResult(requireActivity(), requestCode, resultCode, data)
    }

    override fun requestPermissions(permissions: Array<String>?, requestCode: Int, listener: PermissionListener) {
        mPermissionListener = listener
        // Keeps the listener, then uses the fragment's two-argument request, whose answer arrives
        // in onRequestPermissionsResult below.
        requestPermissions(permissions as Array<out String>, requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The listener is cleared only when it reports the result as handled; otherwise it stays
        // for a later callback.
        if (mPermissionListener != null && mPermissionListener!!.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null
        }
    }

    override fun invokeDefaultOnBackPressed() {
        if (mReactRootView != null) {
            // Finds the NavController through the root view and pops this destination, leaving the
            // screen.
            Navigation.findNavController(mReactRootView!!).popBackStack()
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
        mReactInstanceManager?.onHostPause(requireActivity())
    }

    override fun onResume() {
        super.onResume()
        // Passing this as the back-button handler is what lets React call
        // invokeDefaultOnBackPressed.
        mReactInstanceManager?.onHostResume(requireActivity(), this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the running React application when the view goes away; the root view object itself
        // stays in the field.
        mReactRootView?.unmountReactApplication()
    }
}
