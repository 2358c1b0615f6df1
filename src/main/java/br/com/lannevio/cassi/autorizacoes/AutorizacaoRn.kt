/*
 * Shows a React Native screen inside a fragment and gives it three JSON strings as start-up props:
 * the active family members, a descriptor for the feature, and the stored configuration.
 * onCreateView fills hashMap with the descriptor, makes a new ReactRootView and takes the instance
 * manager from the app's React Native host. onActivityCreated then reads the DAOs, builds the
 * Bundle and starts "funcionalidadesRN". onActivityCreated must run after onCreateView, because it
 * reads hashMap. Back presses, activity results, permission requests and pause/resume are passed
 * on to the React instance or to the host activity.
 */
package br.com.lannevio.cassi.autorizacoes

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
import br.com.lannevio.to.GrupoFamiliaTO
import br.com.lannevio.util.CustomizacaoCliente
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.google.gson.Gson
import org.json.JSONObject

/**
 * React Native calls back into this fragment through these two interfaces: for back presses its
 * JavaScript does not handle, and for permission requests made by native modules.
 */
class AutorizacaoRn : FragmentExtended(), DefaultHardwareBackBtnHandler,
    PermissionAwareActivity {

    /**
     * This manager is shared by the whole app, so this fragment only reports its own lifecycle to
     * it and never tears it down.
     */
    private var mReactInstanceManager: ReactInstanceManager? = null
    private var mReactRootView: ReactRootView? = null
    private var mPermissionListener: PermissionListener? = null
    /**
     * Set in onCreateView and read in onActivityCreated; a read before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var hashMap: HashMap<String, Any>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as AppCompatActivity).supportActionBar?.hide()
        val customizacaoCliente = CustomizacaoCliente(context)
        val idRegistro: String? by lazy { arguments?.getString("idRegistroParam", "") }
        val base_url = ""
        hashMap = HashMap()
        hashMap.put("id", FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_5.codigo.toString())
        hashMap.put("base_url", base_url)
        hashMap.put("protocolo_id", idRegistro ?: "")

        // The fields outlive the view, so when the view is created again the old root view is
        // unmounted before a new one replaces it.
        mReactRootView?.unmountReactApplication()
        mReactRootView = ReactRootView(activity)
        mReactInstanceManager = (activity?.application as Application).reactNativeHost.reactInstanceManager

        return mReactRootView
    }

    override fun onDetach() {
        super.onDetach()
        if (mReactRootView != null) {
            mReactRootView?.unmountReactApplication()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)

        // The callback is tied to this fragment's lifecycle, so it only catches back presses while
        // the fragment is active. React gets each press first and calls invokeDefaultOnBackPressed
        // if JavaScript leaves it unhandled.
        val callback = object :OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                mReactInstanceManager?.onBackPressed();
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this,callback)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val bundle = Bundle()

        //pegando usuário logado
        val grupoFamiliaDAO = GrupoFamiliaDAO(context)
        grupoFamiliaDAO.findLogado()

        //pegando configurador
        val configuracaoDAO = ConfiguracaoDAO(context)
        val configuracaoPO: ConfiguracaoPO = configuracaoDAO.get()
        // Gson turns this list into a JSON array with one element per active member; with no
        // active members the prop is "[]".
        val teste = ArrayList<Any>()

        //pegando lista de dependentes
        val grupoFamiliaListaTO: List<GrupoFamiliaTO> = GrupoFamiliaDAO(context).findAtivo()
        for (to in grupoFamiliaListaTO) {
            teste.add(to.jsonRetornoLogin)
        }
        val gson = Gson()
        // The three values stored in onCreateView become one object with the keys id, base_url and
        // protocolo_id.
        val json = JSONObject()
        json.put("id", hashMap["id"])
        json.put(
            "base_url",
            hashMap["base_url"]
        )
        json.put("protocolo_id", hashMap["protocolo_id"])

        // Primeiro a lista de beneficiarios
        bundle.putString("beneficiarios", gson.toJson(teste))

        // Segundo a funcionalidade
        bundle.putString("funcionalidade", json.toString())
        //terceiro o json do configurador
        bundle.putString("configurador", configuracaoPO.json)

        // Só inicia a aplicação React se a view ainda estiver vazia
        if (mReactRootView != null && mReactRootView!!.childCount == 0) {
            // A started root view has children, so this check stops a second start on the same
            // view.
            mReactRootView?.startReactApplication(mReactInstanceManager,mainComponentName,bundle)
        }
    }

    /**
     * Native modules get back the results of the activities they opened.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mReactInstanceManager?.onActivityResult(requireActivity(), requestCode, resultCode, data)
    }

    /**
     * The listener is kept so that onRequestPermissionsResult can route the answer to it; a null
     * permissions array throws here.
     */
    override fun requestPermissions(
        permissions: Array<out String>?,
        requestCode: Int,
        listener: PermissionListener
    ) {
        mPermissionListener = listener
        requestPermissions(permissions!!, requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The listener is cleared only when it reports the result as handled; otherwise it stays
        // for later results.
        if (mPermissionListener != null &&
            mPermissionListener!!.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )
        ) {
            mPermissionListener = null
        }
    }

    /**
     * Runs when JavaScript does not consume a back press, and pops the navigation back stack found
     * from the root view.
     */
    override fun invokeDefaultOnBackPressed() {
        mReactRootView?.let { Navigation.findNavController(it).popBackStack() }
    }

    override fun checkPermission(permission: String?, pid: Int, uid: Int): Int {
        return requireActivity().checkPermission(permission!!, pid, uid)
    }

    override fun checkSelfPermission(permission: String?): Int {
        return requireActivity().checkSelfPermission(permission!!)
    }

    override fun onPause() {
        super.onPause()

        if (mReactInstanceManager != null) {
            mReactInstanceManager?.onHostPause(requireActivity())
        }
    }

    override fun onResume() {
        super.onResume();

        if (mReactInstanceManager != null) {
            // Passing this fragment makes it the back-button handler for the resumed host.
            mReactInstanceManager?.onHostResume(requireActivity(), this);

        }

    }

    /**
     * This name must match the component registered in the JavaScript bundle.
     */
    val mainComponentName: String
        get() = "funcionalidadesRN"

}
