/*
 * Shows a React Native screen inside a navigation fragment, launching the shared
 * "funcionalidadesRN" component with the props for one feature. onAttach creates the root view and
 * fetches the instance manager from the Application. onCreateView records the feature id, base URL
 * and protocol id in hashMap. onActivityCreated then packs them, the active family group records
 * and the stored configuration into a Bundle of JSON strings and starts the application. Each
 * start is paired with an unmount in onDestroyView, and onDestroy tells the instance manager that
 * the host is gone.
 */
package br.com.lannevio.cassi.clinicascassi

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

class ClinicasCassi : FragmentExtended(), DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    private var mReactInstanceManager: ReactInstanceManager? = null
    private var mReactRootView: ReactRootView? = null
    private var mPermissionListener: PermissionListener? = null
    /**
     * Filled in onCreateView. It is safe to read in onActivityCreated because that callback always
     * follows onCreateView.
     */
    private lateinit var hashMap : HashMap<String, Any>


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The same root view instance is returned from every onCreateView until the fragment is
        // detached.
        mReactRootView = ReactRootView(context)
        mReactInstanceManager =
            (requireActivity().application as Application).reactNativeHost.reactInstanceManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {


        (activity as AppCompatActivity).supportActionBar?.hide()

        val cli = CustomizacaoCliente(context);

        // Protocol id handed over through the fragment arguments
        val idRegistro by lazy {
            // Missing key yields "" through the default. Null arguments yield null, which the ?:
            // below replaces with "".
            arguments?.getString("idRegistroParam", "")
        }

        // All three values are Strings, and the feature code is converted with toString.
        hashMap = hashMapOf(
            Pair("id", FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_39.codigo.toString()),
            Pair("base_url", cli.urlFuncEspecifica39),
            Pair("protocolo_id", idRegistro ?: "")
        )

        return mReactRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Back presses reach React Native first. Unconsumed ones come back through
        // invokeDefaultOnBackPressed.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (mReactInstanceManager != null) {
                    mReactInstanceManager!!.onBackPressed();
                }
            }
        }
        // Bound to the fragment lifecycle, so the callback does not outlive it.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback);
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val bundle = Bundle()

        GrupoFamiliaDAO(context).findLogado();

        val configuracaoPO: ConfiguracaoPO = ConfiguracaoDAO(context).get();
        val arrayGrupoFamiliaTO = ArrayList<Any?>()
        val grupoFamiliaTOs = GrupoFamiliaDAO(context).findAtivo()
        // Gathers each active record's jsonRetornoLogin. None active gives "[]" once serialized.
        for (grupoFamiliaTO in grupoFamiliaTOs) {
            arrayGrupoFamiliaTO.add(grupoFamiliaTO.jsonRetornoLogin)
        }

        val gson = Gson()

        val funcionalidadeData = JSONObject()
        funcionalidadeData.put("id",  hashMap["id"])
        funcionalidadeData.put("base_url",  hashMap["base_url"])
        funcionalidadeData.put("protocolo_id",  hashMap["protocolo_id"])

        // Props are plain strings holding JSON, which the JS side receives as strings.
        bundle.putString("beneficiarios", gson.toJson(arrayGrupoFamiliaTO))
        bundle.putString("funcionalidade", funcionalidadeData.toString())
        bundle.putString("configurador", configuracaoPO.json)


        // Starts on every onActivityCreated without checking for an existing start. This relies on
        // the unmount in onDestroyView having run first.
        mReactRootView!!.startReactApplication(mReactInstanceManager, getMainComponentName(), bundle)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mReactInstanceManager != null) {
            // Lets native modules receive results of activities they launched.
            mReactInstanceManager!!.onActivityResult(requireActivity(), requestCode, resultCode, data)
        }
    }

    override fun requestPermissions(
        permissions: Array<String>?,
        requestCode: Int,
        listener: PermissionListener
    ) {
        // Keeps just the latest listener, so overlapping requests lose the earlier one.
        mPermissionListener = listener
        requestPermissions(permissions as Array<out String>, requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The listener is dropped only when it returns true. A false result keeps it registered.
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
            // The default back action pops the navigation back stack that owns the root view.
            Navigation.findNavController(mReactRootView!!).popBackStack()
        }

    }

    override fun checkPermission(permission: String?, pid: Int, uid: Int): Int {
        val activity: Activity = requireActivity()
        // Throws NullPointerException when React Native passes a null permission.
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
        // Registers this fragment as the back-button handler for the resumed host.
        if (mReactInstanceManager != null) mReactInstanceManager!!.onHostResume(requireActivity(), this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onActivityCreated starts the application again when the view is recreated.
        mReactRootView?.unmountReactApplication()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Notifies the shared instance manager that this host activity is being destroyed.
        if (mReactInstanceManager != null) mReactInstanceManager!!.onHostDestroy(requireActivity())
    }

    fun getMainComponentName(): String {
        // Name of the registered JS component that startReactApplication launches.
        return "funcionalidadesRN";
    }
}
