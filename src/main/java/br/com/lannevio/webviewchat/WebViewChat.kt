/*
 * Hosts a chat web page in a WebView inside a fragment that the activity supplies through
 * getFragment. Before loading, the fragment reads stored preference JSON, adds a mobile device
 * section, Base64-encodes the result as userId and passes it with the token, base URL and theme
 * color to MosiaHelper.createUrl. The page's file-chooser requests go out through an
 * activity-result launcher, and its downloads go to an external viewer. The activity sends back
 * presses into the WebView's history first and only closes when there is no page to return to.
 */
package br.com.lannevio.webviewchat

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.util.Base64
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import br.com.lannevio.ContainerFragActivity
import br.com.lannevio.FragmentExtended
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.mosia.MosiaHelper
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LogHelper
import com.bradebex.mobile.BuildConfig
import com.bradebex.mobile.R
import org.json.JSONObject

/**
 * The fragment and the activity's key handlers share the view with id webview, which the activity
 * finds in its own view hierarchy.
 */
class WebViewChat : ContainerFragActivity() {

    var dialogInterface: DialogInterface? = null

    /**
     * initLoadInfo must run before startWebviewLoading, because the URL is built from the fields
     * that initLoadInfo fills in.
     */
    class Frag : FragmentExtended() {
        private val mobileJsonObject = JSONObject()
        private val payload: String = ""

        /**
         * Lazy, so requireContext is only called on first use, after the fragment is attached.
         */
        private val customizacaoCliente by lazy {
            CustomizacaoCliente(requireContext())
        }
        private val mCustomizacaoCliente: CustomizacaoCliente by lazy {
            CustomizacaoCliente(requireContext())
        }
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            val view = inflater.inflate(com.bradebex.cassi.R.layout.ly_produto_webview, container, false)
            (activity as AppCompatActivity).supportActionBar?.hide()
            return view
        }

        //Upload File
        private var filePath: ValueCallback<Array<Uri>>? = null
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // If initLoadInfo returns early, the URL fields stay null and startWebviewLoading
            // falls back to empty strings.
            initLoadInfo()
            val webview = startWebviewLoading()

            val mWebview: WebView = view.findViewById(R.id.webview)



            mWebview.settings?.javaScriptEnabled = true
            mWebview.settings?.domStorageEnabled = true

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // With this mode, cached resources are used even when expired, and the network is
                // used only when nothing is cached.
                mWebview.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            } else {
                mWebview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            }

            mWebview.settings.blockNetworkLoads = false
            mWebview.webChromeClient = object : WebChromeClient() {
                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
                ): Boolean {
                    // Returning true tells the WebView that this code will answer filePathCallback
                    // later, from the getFile result handler.
                    filePath = filePathCallback
                    val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    contentSelectionIntent.type = "*/*"
                    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
                    getFile.launch(contentSelectionIntent)
                    return true
                }
            }

            // A plain WebViewClient keeps link navigations inside this WebView instead of passing
            // them to another app.
            mWebview.webViewClient = WebViewClient()
            //webview download
            mWebview.setDownloadListener(
                DownloadListener { url, _, _, _, _ ->
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // If no app can open the download URL, the error is only printed and the page
                    // stays as it is.
                    try {
                        mWebview.context.startActivity(browserIntent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                })

            LogHelper.log("URL CHAR", "URL = $webview")
            mWebview.loadUrl(webview)
        }

        //File Chooser
        private val getFile = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_CANCELED) {
                // Answering null ends the chooser with no files, so the page can open it again.
                filePath?.onReceiveValue(null)
            } else if (result.resultCode == Activity.RESULT_OK) {
                // Only result codes OK and CANCELED are handled; any other code leaves the
                // callback unanswered.
                filePath?.also {
                    filePath!!.onReceiveValue(
                        WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data)
                    )
                    filePath = null
                }
            }
        }

        private var urlChat: String? = null
        private var mosiaToken: String? = null
        private var primaryColor: String? = null
        private var userId: String? = null
        private var mosiaUrl: String? = null

        /**
         * Builds userId by merging a fresh mobile section into the stored JSON; any parse error
         * leaves all URL fields untouched.
         */
        private fun initLoadInfo() {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)

            val regId = preferences.getString("pref_reg_id", "")

            var mosiaData: JSONObject?

            val jsonMosiaData = preferences.getString("InfoMosia", null) ?: return

            // The trim drops spaces and control characters, so whitespace-only JSON counts as
            // absent.
            if (jsonMosiaData.trim { it <= ' ' }.isEmpty()) return


            if (mosiaToken == null) {
                mosiaToken = customizacaoCliente.mosiaToken
            }

            try {
                mosiaData = JSONObject(jsonMosiaData)


                // Sempre remove o mobile antigo para evitar estado indevido
                clearMobileJsonObject()
                // JSONObject.accumulate turns an existing key into an array, so both the old
                // mobile key and the reused mobileJsonObject keys are removed first to keep each
                // key a single value on repeated calls.
                mosiaData.remove("mobile")

                mobileJsonObject.apply {
                    accumulate("platform", "android")
                    accumulate("version", BuildConfig.VERSION_NAME)
                    accumulate("deviceId", regId)
                    accumulate("token_push", regId)
                    accumulate("token_chat", mosiaToken)
                    accumulate("payload", payload)
                }

                mosiaData.accumulate("mobile", mobileJsonObject)

                LogHelper.log("mosiaData", mosiaData.toString())
            } catch (e: Exception) {
                e.printStackTrace()
                //  Em caso de erro, não segue com nenhuma configuração improvisada
                return
            }
            // mosiaToken is read again here, replacing any value set before the try block.
            mosiaUrl = customizacaoCliente.mosiaUrl
            mosiaToken = customizacaoCliente.mosiaToken
            // NO_WRAP keeps the encoding on one line with no line breaks; for example the JSON {}
            // becomes e30=.
            userId = Base64.encodeToString(
                mosiaData.toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP
            )

            primaryColor = customizacaoCliente.fontColorThemeAsString

        }

        /**
         * Removes exactly the six keys that initLoadInfo accumulates.
         */
        private fun clearMobileJsonObject() {
            mobileJsonObject.apply {
                remove("platform")
                remove("version")
                remove("deviceId")
                remove("token_push")
                remove("token_chat")
                remove("payload")
            }
        }

        /**
         * Also stores the built URL in urlChat; a null result from createUrl is loaded as an empty
         * string.
         */
        private fun startWebviewLoading(): String {


            val routeMosia = MosiaHelper.createUrl(
                mosiaUrl,
                mosiaToken ?: "",
                userId ?: "",
                primaryColor ?: "",
                true
            )
            urlChat = routeMosia
            return routeMosia ?: ""
        }

        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            // requireView throws if the fragment's view has already been destroyed.
            requireView().findViewById<WebView>(R.id.webview).saveState(outState)
        }

    }


    override fun onStop() {
        super.onStop()
        // Closes any dialog stored in dialogInterface so that it does not outlive the visible
        // activity.
        dialogInterface?.dismiss()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if ((event?.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // Going back in the WebView consumes the key; otherwise the activity finishes, and the
            // key still reaches super.onKeyDown.
            if (this@WebViewChat.findViewById<WebView>(R.id.webview).canGoBack()) {
                this@WebViewChat.findViewById<WebView>(R.id.webview).goBack()
                return true
            } else {
                this@WebViewChat.finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        // Same rule as onKeyDown, for back presses delivered through onBackPressed.
        if (this@WebViewChat.findViewById<WebView>(R.id.webview).canGoBack()) {
            this@WebViewChat.findViewById<WebView>(R.id.webview).goBack()
        } else {
            super.onBackPressed()
        }

    }


    override fun getFragment(): Fragment {
        val frag = Frag()
        // The launching intent's extras become the fragment's arguments.
        frag.arguments = intent.extras
        return frag
    }

    override fun getActivityTitle(): String {
        return CustomizacaoCliente(this).getTituloFuncionalidade(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_7)
    }

    companion object {

        const val TAG = "EspecificaWebView7"
    }
}
