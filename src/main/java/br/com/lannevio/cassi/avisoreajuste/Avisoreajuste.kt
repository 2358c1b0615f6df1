/*
 * Shows the reajuste-notice React Native screen inside a fragment, with the same three start-up
 * props as the other React hosts: active family members, a feature descriptor and the stored
 * configuration. onAttach makes the ReactRootView once and takes the shared instance manager, and
 * onCreateView hands back that same view each time after filling hashMap. onActivityCreated builds
 * the Bundle and always starts "funcionalidadesRN". onDestroyView unmounts the app, so each new
 * view starts its own run. Lifecycle, back-press, result and permission callbacks go to the
 * instance manager or to the host activity.
 */
package br.com.lannevio.cassi.avisoreajuste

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
 * React Native uses these interfaces to give back unhandled back presses and to ask for
 * permissions through this fragment.
 */
class Avisoreajuste : FragmentExtended(), DefaultHardwareBackBtnHandler, PermissionAwareActivity  {

    private var mReactInstanceManager: ReactInstanceManager? = null
    private var mReactRootView: ReactRootView? = null
    private var mPermissionListener: PermissionListener? = null
    /**
     * Set in onCreateView, before onActivityCreated reads it; a read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var hashMap: HashMap<String, Any>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The root view is made per attach rather than per view, so every onCreateView returns
        // this same instance.
        mReactRootView = ReactRootView(context)
        mReactInstanceManager = (requireActivity().application as Application).reactNativeHost.reactInstanceManager

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as AppCompatActivity).supportActionBar?.hide()

        val customizacaoCliente = CustomizacaoCliente(context)
        val idRegistro: String? by lazy { arguments?.getString("idRegistroParam", "") }
        // Unlike the other hosts, base_url here comes from the customer customization for this
        // feature.
        val base_url = customizacaoCliente.getUrlFuncEspecifica27()
        hashMap = HashMap()
        hashMap.put("id", FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_27.codigo.toString())
        hashMap.put("base_url", base_url)
        hashMap.put("protocolo_id", idRegistro ?: "")

        return mReactRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Back presses go to React first; if JavaScript does not handle one, React calls
        // invokeDefaultOnBackPressed. The callback is tied to this fragment's lifecycle.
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
        GrupoFamiliaDAO(context).findLogado()

        //pegando configurador
        val configuracaoDAO = ConfiguracaoDAO(context)
        val configuracaoPO: ConfiguracaoPO = configuracaoDAO.get()
        // Each active member's jsonRetornoLogin is added here; Gson then writes one JSON array,
        // which is "[]" when there are none.
        val teste: MutableList<Any?> = java.util.ArrayList()

        //pegando lista de dependentes
        val grupoFamiliaListaTO: List<GrupoFamiliaTO> = GrupoFamiliaDAO(context).findAtivo()
        for (to in grupoFamiliaListaTO) {
            teste.add(to.jsonRetornoLogin);
        }
        val gson = Gson()
        val json = JSONObject()
        // The values stored in onCreateView are copied into the descriptor object that is sent as
        // the "funcionalidade" prop.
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


        // onAttach has already set the root view, so the non-null assertion holds. Each run starts
        // after onDestroyView has unmounted the one before.
        mReactRootView!!.startReactApplication(mReactInstanceManager,mainComponentName,bundle)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Native modules get the results of the activities they launched.
        mReactInstanceManager?.onActivityResult(requireActivity(), requestCode, resultCode, data)
    }

    override fun requestPermissions(
        permissions: Array<out String>?,
        requestCode: Int,
        listener: PermissionListener
    ) {
        // The listener waits here until onRequestPermissionsResult hands it the answer; a null
        // array throws.
        mPermissionListener = listener
        requestPermissions(permissions!!, requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The listener is dropped only once it reports the result as handled.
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

    override fun invokeDefaultOnBackPressed() {
        // Used when JavaScript leaves a back press unhandled; it pops the navigation back stack
        // found through the root view.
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
            // Passing this fragment makes its invokeDefaultOnBackPressed the fallback while it is
            // resumed.
            mReactInstanceManager?.onHostResume(requireActivity(), this);

        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This stops the running JavaScript app on the reused root view, so the next
        // onActivityCreated can start it again.
        mReactRootView?.unmountReactApplication()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This tells the shared manager that the host is being destroyed; it is skipped if the
        // fragment no longer has an activity.
        activity?.let { mReactInstanceManager?.onHostDestroy(it) }
    }

    /**
     * Must equal the component name registered in the JavaScript bundle.
     */
    val mainComponentName: String
        get() = "funcionalidadesRN"

}
