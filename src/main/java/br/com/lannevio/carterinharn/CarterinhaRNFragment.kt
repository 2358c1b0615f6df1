/*
 * Embeds a React Native screen in a navigation fragment and hands it the active family members, a
 * descriptor of which functionality to show, and the stored configuration as launch properties.
 * onAttach creates the root view and takes the application's shared instance manager. onCreateView
 * fills the descriptor map, and onActivityCreated reads the DAOs and starts the
 * "funcionalidadesRN" component with a Bundle of three JSON strings. Back presses, activity
 * results, permission requests and pause/resume are forwarded to the instance manager, and the
 * root view is unmounted when the fragment's view is destroyed.
 */
package br.com.lannevio.carterinharn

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

class CarterinhaRNFragment : FragmentExtended(), DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    /**
     * Created in onAttach and returned by onCreateView as the fragment's view; the !! in
     * onActivityCreated depends on onAttach having run first.
     */
    private var mReactRootView: ReactRootView? = null
    /**
     * Comes from the application's React Native host, so every fragment using that host shares
     * this one instance.
     */
    private var mReactInstanceManager: ReactInstanceManager? = null
    /**
     * Keeps the listener of the latest permission request until it reports the result as handled.
     */
    private var mPermissionListener: PermissionListener? = null
    /**
     * Written in onCreateView and read in onActivityCreated; touching it earlier throws because it
     * is lateinit.
     */
    private lateinit var hashMap: HashMap<String, Any>

    override fun onAttach(context: Context) {
        super.onAttach(context)

        mReactRootView = ReactRootView(context)

        // Get the React Native host
        val app = requireActivity().application as br.com.lannevio.Application
        mReactInstanceManager = app.reactNativeHost.reactInstanceManager
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {


        (activity as AppCompatActivity).supportActionBar?.hide()

        val customizacaoCliente = CustomizacaoCliente(context)

        // carrega id do registro
        val idRegistroParam: String? by lazy { arguments?.getString("idRegistroParam", "") }

        hashMap = HashMap()
        // The functionality code is stored as text, so the React side receives a JSON string, not
        // a number.
        hashMap["id"] = FuncionalidadeTP.CARTERINHA.codigo.toString()
        hashMap["base_url"] = customizacaoCliente.urlBaseCarteirinha
        hashMap["protocolo_id"] = idRegistroParam?:""

        return mReactRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enabled from the start, so while the fragment is started every back press goes to React
        // first; if JS does not consume it, React calls invokeDefaultOnBackPressed.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                mReactInstanceManager?.onBackPressed()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val bundle = Bundle()

        GrupoFamiliaDAO(context).findLogado()
        val configurador = ConfiguracaoDAO(context).get()
        val beneficiarios = ArrayList<Any?>()
        val beneficiariosDB = GrupoFamiliaDAO(context).findAtivo()

        // Gson turns the collected values into one JSON array string; with no active members it is
        // "[]".
        for (beneficiario in beneficiariosDB) {
            beneficiarios.add(beneficiario.jsonRetornoLogin)
        }

        val gson = Gson()

        val funcionalidade = JSONObject();
        funcionalidade.put("id", hashMap["id"])
        funcionalidade.put("base_url", hashMap["base_url"])
        funcionalidade.put("protocolo_id", hashMap["protocolo_id"])

        bundle.putString("beneficiarios", gson.toJson(beneficiarios))
        bundle.putString("funcionalidade", funcionalidade.toString())
        bundle.putString("configurador", configurador.json)

        // The bundle becomes the component's initial props, under the keys beneficiarios,
        // funcionalidade and configurador.
        mReactRootView!!.startReactApplication(mReactInstanceManager,
                mainComponentName,
                bundle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  data: Intent?) {
        mReactInstanceManager?.onActivityResult(requireActivity(), requestCode, resultCode, data)
    }

    override fun requestPermissions(permissions: Array<out String>?,
                                    requestCode: Int, listener: PermissionListener) {
        mPermissionListener = listener
        // Calls the fragment's two-argument overload, whose outcome arrives in
        // onRequestPermissionsResult below.
        requestPermissions(permissions!!, requestCode)
    }


    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (null != mPermissionListener) {
            // The listener stays registered until it returns true, so later results still reach
            // it.
            if (mPermissionListener!!.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                mPermissionListener = null
            }
        }
    }

    override fun invokeDefaultOnBackPressed() {
        mReactRootView?.let {
            // Pops this destination from the navigation graph, which is the fallback when JS
            // leaves the back press unhandled.
            Navigation.findNavController(it).popBackStack()
        }
    }


    override fun checkPermission(permission: String?, pid: Int, uid: Int): Int {
        // Delegates to the host activity; a null permission throws on the !!.
        return requireActivity().checkPermission(permission!!, pid, uid)
    }

    override fun checkSelfPermission(permission: String?): Int {
        return requireActivity().checkSelfPermission(permission!!)
    }


    override fun onPause() {
        super.onPause()
        // Keeps React's host lifecycle in step with the fragment, so JS sees the screen go to the
        // background.
        mReactInstanceManager?.onHostPause(requireActivity())
    }

    override fun onResume() {
        super.onResume()
        // Passes this fragment as the back-button handler React falls back on.
        mReactInstanceManager?.onHostResume(requireActivity(), this)
    }

    override fun onDestroyView() {
        // Unmounts the React tree before the view hierarchy is torn down.
        mReactRootView?.unmountReactApplication()
        super.onDestroyView()
    }


    /**
     * Has to match the component name registered on the JavaScript side.
     */
    val mainComponentName: String
        get() = "funcionalidadesRN"
}
