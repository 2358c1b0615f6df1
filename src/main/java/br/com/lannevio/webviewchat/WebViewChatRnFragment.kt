package br.com.lannevio.webviewchat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation

import br.com.lannevio.Application
import br.com.lannevio.FragmentExtended
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.mosia.MosiaHelper
import br.com.lannevio.persistencia.dao.ConfiguracaoDAO
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LogHelper

import com.bradebex.mobile.BuildConfig
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.google.gson.Gson

import org.json.JSONObject

class WebViewChatRnFragment : FragmentExtended(), DefaultHardwareBackBtnHandler ,PermissionAwareActivity {
    /**
     * Created anew in onAttach and returned from onCreateView as this fragment's whole view, so
     * the React app mounted on it in onActivityCreated is what the user sees.
     */
    private var mReactRootView: ReactRootView? = null
    /**
     * Taken from the application's React Native host rather than built here; the lifecycle, back
     * and activity-result calls below are forwarded to it.
     */
    private var mReactInstanceManager : ReactInstanceManager? = null
    /**
     * Holds the callback from the most recent requestPermissions call until a result handler
     * reports it has finished with it.
     */
    private var mPermissionListener: PermissionListener? = null

    private var urlChat: String? = null

    private val customizacaoCliente by lazy { CustomizacaoCliente(requireContext()) }

    private var deviceId: String? = null
    private var mosiaUrl: String? = null
    private var mosiaToken: String? = null
    private var userId: String? = null
    private var primaryColor: String? = null

    /**
     * Kept as a field and reused on every initLoadInfo call, so its keys must be removed before
     * they are accumulated again.
     */
    private val mobileJsonObject = JSONObject()
    private val payload = ""

    /**
     * Filled in onCreateView and read in onActivityCreated, so onCreateView must run first or this
     * lateinit access throws.
     */
    private lateinit var hashMap :HashMap<String,Any?>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mReactRootView = ReactRootView(context)
        mReactInstanceManager = (requireActivity().application as Application).reactNativeHost.reactInstanceManager
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        (activity as AppCompatActivity).supportActionBar?.hide()
        // Must run before startWebviewLoading, because it fills mosiaUrl, mosiaToken, userId and
        // primaryColor that the URL is built from; if it returns early those stay null and the URL
        // gets empty-string fallbacks.
        initLoadInfo()
        val urlWeb = startWebviewLoading()
        CustomizacaoCliente(context)
        hashMap = HashMap()
        hashMap["id"] = FuncionalidadeTP.MOSIA_CHAT.codigo.toString()
        hashMap["base_url"] = urlWeb
        return mReactRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sends the system back press to React first; React calls invokeDefaultOnBackPressed when
        // the JavaScript side does not handle it.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            mReactInstanceManager?.onBackPressed()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val arguments = Bundle()
        GrupoFamiliaDAO(context).findLogado()
        val config = ConfiguracaoDAO(context).get()
        val listJsonBeneficiarios = mutableListOf<Any?>()
        val beneficiarios = GrupoFamiliaDAO(context).findAtivo()
        // Each active beneficiary contributes its stored login JSON, and Gson serializes the list
        // into one string argument.
        for (item in beneficiarios){
            listJsonBeneficiarios.add(item.getJsonRetornoLogin())
        }
        val gson = Gson()
        val funcionalidadeJson = JSONObject()
        funcionalidadeJson.put("id",hashMap["id"])
        funcionalidadeJson.put("base_url",hashMap["base_url"])
        funcionalidadeJson.put("protocolo_id",hashMap["protocolo_id"])

        arguments.putString("beneficiarios", gson.toJson(listJsonBeneficiarios))
        arguments.putString("funcionalidade", funcionalidadeJson.toString())
        arguments.putString("configurador", config.json)
        // Starts the React component named by mainComponentName with the beneficiaries,
        // funcionalidade and configurador strings as its initial properties.
        mReactRootView!!.startReactApplication(mReactInstanceManager, mainComponentName, arguments)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mReactInstanceManager?.onActivityResult(requireActivity(), requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        // Unmounts the React app before the view is torn down.
        mReactRootView?.unmountReactApplication()
        super.onDestroyView()
    }

    override fun requestPermissions(permissions: Array<String>?, requestCode: Int, listener: PermissionListener) {
        mPermissionListener = listener
        // Forwards to the fragment's own requestPermissions; the answer arrives in
        // onRequestPermissionsResult below.
        requestPermissions(permissions as Array<out String>, requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mPermissionListener?.let {
            // The listener is dropped only when it returns true; on false it stays stored and
            // receives later results too.
            if (it.onRequestPermissionsResult(requestCode, permissions, grantResults)){
                mPermissionListener = null
            }
        }
    }

    override fun invokeDefaultOnBackPressed() {
        mReactRootView?.let {
            // Leaves the chat by popping the navigation back stack found from the root view.
            Navigation.findNavController(it).popBackStack()
        }
    }

    override fun checkPermission(permission: String?, pid: Int, uid: Int): Int {
        // The non-null assertion throws if React passes a null permission name.
        return requireActivity().checkPermission(permission!!, pid, uid)
    }

    override fun checkSelfPermission(permission: String?): Int {
        return requireActivity().checkSelfPermission(permission!!)
    }

    override fun onPause() {
        super.onPause()
        // Tells React the host is paused; onResume passes this fragment as the handler for back
        // presses React does not consume.
        mReactInstanceManager?.onHostPause(requireActivity())
    }

    override fun onResume() {
        super.onResume()
        mReactInstanceManager?.onHostResume(requireActivity(), this)
    }

    private fun initLoadInfo() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        deviceId = preferences.getString("pref_reg_id", "")

        val infoMosia = preferences.getString("InfoMosia", null)

        // The trim lambda drops spaces and control characters, so a stored value such as "  \n"
        // counts as empty and only shows the error toast.
        if (infoMosia == null || infoMosia.trim { it <= ' ' }.isEmpty()) {
            showErrorToast(context)
            return
        }

        // Uses the customization token only if none is set yet, so the mobile block gets a
        // token_chat value; it is assigned again after parsing.
        if (mosiaToken == null)
            mosiaToken = customizacaoCliente.mosiaToken

        val mosiaData: JSONObject = try {
            val mosiaDataJson = JSONObject(infoMosia)
            // JSONObject.accumulate turns a repeated key into an array, so without clearing, a
            // second call would give "platform" the value ["android","android"]; removing "mobile"
            // from the parsed data avoids the same thing there.
            clearMobileJsonObject()
            mosiaDataJson.remove("mobile")
            mobileJsonObject.accumulate("platform", "android")
            mobileJsonObject.accumulate("version", BuildConfig.VERSION_NAME)
            mobileJsonObject.accumulate("deviceId", deviceId)
            mobileJsonObject.accumulate("token_push", deviceId)
            mobileJsonObject.accumulate("token_chat", mosiaToken)
            mobileJsonObject.accumulate("payload", payload)
            mosiaDataJson.accumulate("mobile", mobileJsonObject)

            LogHelper.log("mosiaData", mosiaDataJson.toString())
            mosiaDataJson
        } catch (e: Exception) {
            e.printStackTrace()
            showErrorToast(context)
            return
        }

        mosiaUrl = customizacaoCliente.mosiaUrl
        mosiaToken = customizacaoCliente.mosiaToken

        // The whole enriched JSON, mobile block included, is Base64-encoded with NO_WRAP so no
        // line breaks are inserted, and this string is passed as the user id to
        // MosiaHelper.createUrl.
        userId = Base64.encodeToString(mosiaData.toString().toByteArray(), Base64.NO_WRAP)
        primaryColor = customizacaoCliente.fontColorThemeAsString
    }

    private fun clearMobileJsonObject() {
        mobileJsonObject.remove("platform")
        mobileJsonObject.remove("version")
        mobileJsonObject.remove("deviceId")
        mobileJsonObject.remove("token_push")
        mobileJsonObject.remove("token_chat")
        mobileJsonObject.remove("payload")
    }

    private fun showErrorToast(context: Context?) {
        Toast.makeText(context, "Não foi possível iniciar a funcionalidade...", Toast.LENGTH_SHORT).show()
    }

    private fun startWebviewLoading(): String {
        // Null token, user id and color become empty strings; mosiaUrl is passed through as it is.
        urlChat = MosiaHelper.createUrl(mosiaUrl, mosiaToken ?: "", userId ?: "",
                primaryColor ?: "", true)

        return urlChat ?: ""
    }
    /**
     * Name of the React Native component started on the root view.
     */
    val mainComponentName: String
        get() = "funcionalidadesRN"
}
