/*
 * Hosts a React Native screen inside a fragment. onAttach creates the root view and takes the
 * shared instance manager from the application. onCreateView records the feature id, base URL and
 * protocol id in hashMap. onActivityCreated then turns those values and local DAO data into
 * initial props and starts the component. Back press, activity result, pause/resume and permission
 * callbacks are passed to the instance manager or to the stored listener, and onDestroyView
 * unmounts the app, so hashMap must be filled in onCreateView before onActivityCreated reads it.
 */
package br.com.lannevio.cassi.renegociacaoDivida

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

class RenegociacaoDivida : FragmentExtended(),
    DefaultHardwareBackBtnHandler,
    PermissionAwareActivity {

    private var mReactInstanceManager: ReactInstanceManager? = null
    private var mReactRootView: ReactRootView? = null
    private var mPermissionListener: PermissionListener? = null
    private lateinit var hashMap: HashMap<String, Any>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A new root view is built on each attach with the fragment's context. onCreateView
        // returns this same instance, so it must exist before that call.
        mReactRootView = ReactRootView(context)
        mReactInstanceManager =
            (requireActivity().application as Application).reactNativeHost.reactInstanceManager
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as AppCompatActivity?)!!.supportActionBar?.hide()
        val customizacaoCliente = CustomizacaoCliente(context)
        val idRegistro by lazy { arguments?.getString("idRegistroParam", "") }

        hashMap = HashMap()
        hashMap["id"] = FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_40.codigo.toString()
        hashMap["base_url"] = customizacaoCliente.urlFuncEspecifica40
        // A missing key gives "" from getString's default, and null arguments give null, which
        // falls back to "" here. Either way, protocolo_id is never null.
        hashMap["protocolo_id"] = idRegistro ?: ""

        return mReactRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Passing the fragment as lifecycle owner ties this callback to the fragment's lifecycle.
        // Back presses go first to React, which calls invokeDefaultOnBackPressed when the JS side
        // does not handle them.
        requireActivity().onBackPressedDispatcher.addCallback(this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    mReactInstanceManager?.onBackPressed()
                }
            }
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val initProps = Bundle()
        GrupoFamiliaDAO(context).findLogado()
        val config = ConfiguracaoDAO(context).get()

        val beneficiarios: MutableList<String> = ArrayList()
        val beneficiariosLogados = GrupoFamiliaDAO(context).findAtivo()
        beneficiariosLogados.forEach { beneficiariosLogado ->
            beneficiarios.add(beneficiariosLogado.jsonRetornoLogin)
        }

        val gson = Gson()

        // Repacks the three values captured in onCreateView into one JSON object string for the
        // funcionalidade prop.
        val funcionalidade = JSONObject().apply {
            put("id", hashMap["id"])
            put("base_url", hashMap["base_url"])
            put("protocolo_id", hashMap["protocolo_id"])
        }

        initProps.putString("beneficiarios", gson.toJson(beneficiarios))
        initProps.putString("funcionalidade", funcionalidade.toString())
        initProps.putString("configurador", config.json)

        // The !! depends on onAttach having created the root view.
        mReactRootView!!.startReactApplication(
            mReactInstanceManager,
            mainComponentName,
            initProps
        )

    }


    override fun onDestroyView() {
        // Unmounts before super so the React tree is released while the view still exists.
        mReactRootView?.unmountReactApplication()
        super.onDestroyView()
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
        // Only one pending listener is kept, and a new request replaces the previous one.
        mPermissionListener = listener
        requestPermissions(permissions as Array<out String>, requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The listener is cleared only when it reports the result as handled. Otherwise it stays
        // for later results.
        if (mPermissionListener != null &&
            mPermissionListener!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        ) {
            mPermissionListener = null
        }
    }

    override fun invokeDefaultOnBackPressed() {
        mReactRootView?.let {
            // Pops the navigation back stack through the controller found from the root view.
            Navigation.findNavController(it).popBackStack()
        }
    }

    override fun checkPermission(permission: String?, pid: Int, uid: Int): Int {
        // Delegates to the activity; a null permission throws at the !!.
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
        // Passing this registers the fragment as the handler React calls back on unhandled back
        // presses.
        mReactInstanceManager?.onHostResume(requireActivity(), this)
    }

    /**
     * Name of the JS component started in onActivityCreated.
     */
    val mainComponentName: String
        get() = "funcionalidadesRN"

}
