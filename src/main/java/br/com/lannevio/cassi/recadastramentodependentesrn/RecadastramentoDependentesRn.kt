/*
 * Hosts the React Native component "funcionalidadesRN" for one feature inside a navigation
 * fragment, and passes it the active family group, the stored configuration and a feature
 * descriptor as launch props. The shared ReactInstanceManager comes from the application's React
 * Native host in onAttach, and the fragment's pause, resume and destroy callbacks are forwarded to
 * it. onCreateView fills hashMap, and onActivityCreated, which runs later, reads it to build the
 * props and start the component. Back presses go to React first. Only the ones React does not
 * handle reach invokeDefaultOnBackPressed, which pops the navigation stack.
 */
package br.com.lannevio.cassi.recadastramentodependentesrn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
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

class RecadastramentoDependentesRn : FragmentExtended(), DefaultHardwareBackBtnHandler,
    PermissionAwareActivity {
    /**
     * Set in onAttach and replaced in onCreateView; the replacement is the view that is returned,
     * started and used for the navigation lookup.
     */
    private var mReactRootView: ReactRootView? = null
    private var mReactInstanceManager: ReactInstanceManager? = null
    private var mPermissionListener: PermissionListener? = null
    /**
     * lateinit, so reading it before onCreateView has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var hashMap: HashMap<String, Any>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mReactRootView = ReactRootView(context)
        // The cast throws ClassCastException if the fragment runs under any other Application
        // class.
        mReactInstanceManager = (requireActivity().application as br.com.lannevio.Application).reactNativeHost
            .reactInstanceManager
    }

    override fun onPause() {
        super.onPause()
        if (mReactInstanceManager != null) {
            // Mirrors this fragment's pause to the React host, so React follows this screen rather
            // than only the activity.
            mReactInstanceManager!!.onHostPause(requireActivity())
        }
    }


    override fun onResume() {
        super.onResume()
        if (mReactInstanceManager != null) {
            // Passing this registers the fragment as the back-button handler, so React calls
            // invokeDefaultOnBackPressed when JS does not consume a back press.
            mReactInstanceManager!!.onHostResume(requireActivity(), this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the component is unmounted here; the shared instance manager lives on until
        // onDestroy.
        mReactRootView?.unmountReactApplication()
    }

    override fun onDestroy() {
        super.onDestroy()
        mReactInstanceManager?.onHostDestroy(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as AppCompatActivity?)!!.supportActionBar?.hide()
        val customizacaoCliente = CustomizacaoCliente(context)
        hashMap = HashMap()
        hashMap["id"] = FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_22.codigo.toString()
        hashMap["base_url"] = customizacaoCliente.urlFuncEspecifica22
        // A fresh root view replaces the one from onAttach; onActivityCreated starts the app on
        // this returned instance.
        mReactRootView = ReactRootView(context)
        return mReactRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (mReactInstanceManager != null) {
                    mReactInstanceManager!!.onBackPressed()
                }
            }
        }
        // Using the fragment as lifecycle owner keeps the callback active only while the fragment
        // is started and drops it on destroy. Being enabled, it takes every back press in that
        // span.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val bundle = Bundle()
        val loginTO = GrupoFamiliaDAO(context).findLogado()
        val configurador = ConfiguracaoDAO(context).get()
        val beneficiarios = ArrayList<Any?>()
        val grupoFamiliares = GrupoFamiliaDAO(context).findAtivo()
        // Keeps each active member's stored login JSON in group order; an empty group serializes
        // to "[]".
        for (beneficiario in grupoFamiliares) {
            beneficiarios.add(beneficiario.jsonRetornoLogin)
        }
        val gson = Gson()
        val funcionalidadeObject = JSONObject()
        funcionalidadeObject.put("id", hashMap["id"])
        funcionalidadeObject.put("base_url", hashMap["base_url"])
        // No "protocolo_id" is set in this fragment, and JSONObject.put with a null value removes
        // the key, so the descriptor carries only "id" and "base_url".
        funcionalidadeObject.put("protocolo_id", hashMap["protocolo_id"])

        // All three props are passed as JSON text rather than nested bundles.
        bundle.putString("beneficiarios", gson.toJson(beneficiarios))
        bundle.putString("funcionalidade", funcionalidadeObject.toString())
        bundle.putString("configurador", configurador.json)
        // Runs after onCreateView, so hashMap is filled and mReactRootView is the view the
        // fragment returned.
        mReactRootView!!.startReactApplication(
            mReactInstanceManager,
            getMainComponentName(), bundle
        )
    }

    /**
     * Both feature fragments launch this same component name and differ only in the "id" and other
     * props they pass.
     */
    fun getMainComponentName(): String {
        return "funcionalidadesRN"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mReactInstanceManager != null) {
            // Forwards activity results so React modules that started an activity receive the
            // outcome.
            mReactInstanceManager!!.onActivityResult(requireActivity(), requestCode, resultCode, data)
        }
    }

    override fun requestPermissions(
        permissions: Array<String>?, requestCode: Int,
        listener: PermissionListener,
    ) {
        mPermissionListener = listener
        // The cast only changes the static type so that the Fragment overload is called; its
        // answer arrives in onRequestPermissionsResult.
        requestPermissions(permissions as Array<out String>, requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A listener returning true has finished with the request and is dropped; false keeps it
        // for a later result.
        if (mPermissionListener != null &&
            mPermissionListener!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        ) {
            mPermissionListener = null
        }
    }

    override fun invokeDefaultOnBackPressed() {
        if (mReactRootView != null) {
            // findNavController searches up from the root view for a NavHost and throws
            // IllegalStateException if none encloses it.
            val navController = Navigation.findNavController(mReactRootView!!)
            navController.popBackStack()
        }

    }

    override fun checkPermission(permission: String?, pid: Int, uid: Int): Int {
        // permission!! throws NullPointerException for a null name; the result is the activity's
        // PERMISSION_GRANTED or PERMISSION_DENIED.
        return requireActivity().checkPermission(permission!!, pid, uid)
    }

    override fun checkSelfPermission(permission: String?): Int {
        return requireActivity().checkSelfPermission(permission!!)
    }


}
