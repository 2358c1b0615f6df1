/*
 * Hosts a web chat page in a WebView inside a navigation fragment and lets the page and the device
 * exchange actions. On view creation it resolves the chat URL, token, colour and a Base64-encoded
 * user identity, either from fragment arguments or from a stored JSON preference, before styling
 * and loading the page. The page calls back through custom URL schemes caught in the WebViewClient
 * to request a file or photo upload, leave the chat, or report the keyboard; the fragment tells
 * the page about keyboard changes by calling window.native functions. Uploads go scheme →
 * permission → chooser → onActivityResult → FileUploader, downloads go listener → permission →
 * DownloadManager, and the pending upload data and photo URI survive recreation through saved
 * state.
 */
package br.com.lannevio.mosia

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.navigation.fragment.findNavController

import br.com.lannevio.FragmentExtended
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.util.AlertAndroid
import br.com.lannevio.util.CustomizacaoCliente

import com.bradebex.mobile.BuildConfig
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.bradebex.mobile.R

import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.jvm.JvmStatic

import org.json.JSONObject

/**
 * Used as a fragment despite its name; implementing the keyboard listener lets onVisibilityChanged
 * relay keyboard state to the page.
 */
open class ChatActivity : FragmentExtended(), OnKeyboardVisibilityListener {

    companion object {

        /**
         * REQUEST_CODE_SELECT_FILE serves both the camera permission request and the chooser
         * result, so onRequestPermissionsResult and onActivityResult each branch on it.
         */
        private const val REQUEST_CODE_SELECT_FILE = 0xC8
        private const val REQUEST_CODE_DOWNLOAD_FILE = 0xC9
        /**
         * Saved-state keys, written in onSaveInstanceState and read back in loadData.
         */
        private const val STATE_CURRENT_PHOTO_URI = "state_current_photo_uri"
        private const val STATE_UPLOAD_INFO = "state_upload_info"
        const val EXTRA_MOSIA_URL = "extra_mosia_url"
        const val EXTRA_MOSIA_TOKEN = "extra_mosia_token"
        const val EXTRA_MOSIA_USER_ID = "extra_mosia_user_id"
        const val EXTRA_MOSIA_DEVICE_ID = "extra_mosia_device_id"
        const val EXTRA_MOSIA_COLOR = "extra_mosia_color"
        const val TAG = "ChatActivity"

        /**
         * Packs the URL, token, raw user id and colour under the EXTRA_ keys for starting the
         * screen.
         */
        @JvmStatic fun createIntent(
            context: Context, mosiaUrl: String, mosiaToken: String, userId: String, color: String): Intent {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra(EXTRA_MOSIA_URL, mosiaUrl)
            intent.putExtra(EXTRA_MOSIA_TOKEN, mosiaToken)
            intent.putExtra(EXTRA_MOSIA_USER_ID, userId)
            intent.putExtra(EXTRA_MOSIA_COLOR, color)
            return intent
        }
    }

    private var mosiaUrl: String? = null
    private var mosiaToken: String? = null
    private var userId: String? = null
    private var urlChat: String? = null
    /**
     * Set only when the main chat URL itself fails, cleared before every load, and read in
     * onPageFinished to pick between content and the empty view.
     */
    private var loadedWithError: Boolean = false
    /**
     * A download waiting for the storage permission; only one is held, and a newer request
     * overwrites it.
     */
    private var tempDownloadUrl: String? = null
    private var tempContentType: String = ""
    private var tempMimeType: String = ""
    /**
     * Camera output URI; used as the uploaded file when the chooser result carries no data, and
     * kept across recreation.
     */
    private var currentPhotoUri: Uri? = null
    /**
     * Text after the capture scheme, expected in Base64; onActivityResult decodes it as UTF-8 and
     * hands it to FileUploader.
     */
    private var tempUploadInfo: String? = null
    private var primaryColor: String? = null
    private var mainView: View? = null
    /**
     * Gates only the closed-keyboard notification; an opened keyboard is always relayed.
     */
    internal var jaAbriuTeclado = false
    /**
     * Supplies URL, token and colour when the chat is built from the stored preference.
     */
    val customizacaoCliente = CustomizacaoCliente(context)
    /**
     * A single field reused on every initLoadInfo call, which is why clearMobileJsonObject empties
     * it before values are accumulated again.
     */
    private val mobileJsonObject = JSONObject()
    /**
     * Always written to the JSON as an empty payload.
     */
    private val payload: String = ""
    private var deviceId: String? = null

    /**
     * Evaluates the page's callbacks directly on KitKat and later, and falls back to a javascript:
     * URL on older versions.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mainView?.findViewById<WebView>(R.id.webview)?.evaluateJavascript("window.native.openedKeyboard();", null)
            } else {
                mainView?.findViewById<WebView>(R.id.webview)?.loadUrl("javascript:window.native.openedKeyboard();")
            }
        } else {
            if (jaAbriuTeclado) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mainView?.findViewById<WebView>(R.id.webview)?.evaluateJavascript("window.native.closedKeyboard();", null)
                } else {
                    mainView?.findViewById<WebView>(R.id.webview)?.loadUrl("javascript:window.native.closedKeyboard();")
                }
            }
        }
    }

    /**
     * Inflates the chat layout, locks the screen to portrait and hides the host's action bar so
     * the fragment's own toolbar and empty view are used.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(com.bradebex.cassi.R.layout.activity_chat, container, false)

        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.apply {
            setCustomView(com.bradebex.cassi.R.layout.ly_dash_actionbar)
            setDisplayShowTitleEnabled(false)
            setDisplayShowCustomEnabled(false)
            hide()
        }

        return mainView
    }

    /**
     * Without a logged-in member the user is sent to the config tab and nothing else is set up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val grupoFamiliasDao = GrupoFamiliaDAO(context)
        val beneficiarioAtual = grupoFamiliasDao.findLogado()
        val navController = findNavController()

        if (beneficiarioAtual == null) {
            // Get activity bottom navigation
            val bottomNavigation = requireActivity()
                    .findViewById<BottomNavigationView>(com.bradebex.cassi.R.id.bottom_navigation)
            // Check bottom navigation
            bottomNavigation.selectedItemId = com.bradebex.cassi.R.id.config_fragment
            // Dirige o usuário para a tela de Config
            navController.navigate(com.bradebex.cassi.R.id.config_fragment)
        } else {
            // Must run first: the setups below parse primaryColor and the load uses URL, token and
            // userId; a null userId means the stored info was missing or invalid, and a toast was
            // already shown.
            initLoadInfo()
            if (this.userId == null) {
                return
            }
            // Saved state wins over the host intent extras; the empty bundle fallback makes
            // loadData read nulls.
            val argumentos = if (savedInstanceState != null) {
                savedInstanceState
            } else {
                activity?.intent?.extras ?: Bundle()
            }
            loadData(argumentos)
            setupStatusBar()
            setupToolbar()
            setupProgress()
            setupEmptyView()
            setupWebviewBehavior()
            startWebviewLoading()
            setKeyboardVisibilityListener(this, view)
        }
    }

    /**
     * The argument path Base64-encodes the raw user id with NO_WRAP so no line breaks end up in
     * the URL, e.g. "42" becomes "NDI=". The preference path rebuilds the stored JSON with a fresh
     * "mobile" object and encodes the whole JSON text as the user id.
     */
    private fun initLoadInfo() {
        // Mosia.startChat hands over the chat's data (the attendant's payload) as arguments; the
        // chat tab has none and builds it from InfoMosia below.
        arguments?.getString(EXTRA_MOSIA_USER_ID)?.let {
            this.mosiaUrl = arguments?.getString(EXTRA_MOSIA_URL)
            this.mosiaToken = arguments?.getString(EXTRA_MOSIA_TOKEN)
            this.userId = Base64.encodeToString(it.toByteArray(), Base64.NO_WRAP)
            this.primaryColor = arguments?.getString(EXTRA_MOSIA_COLOR)
            return
        }
        val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // The same stored registration id is sent as both deviceId and token_push.
        val token_mobileapp = preferences.getString("pref_reg_id", "")
        val infoMosia = preferences.getString("InfoMosia", null)

        // The trim drops every char up to a space, so a value of only spaces or control characters
        // is treated as missing.
        if (infoMosia == null || infoMosia.trim { it <= ' '}.isEmpty()) {
            showErrorToast(context)
            return
        }

        // token_chat below needs a token before the customisation values are assigned at the end.
        if (this.mosiaToken == null) {
            this.mosiaToken = customizacaoCliente.mosiaToken
        }

        var infoMosiaJson: JSONObject
        try {
            infoMosiaJson = JSONObject(infoMosia)
            clearMobileJsonObject()
            // Removing first matters because accumulate on an existing key would turn "mobile"
            // into an array.
            infoMosiaJson.remove("mobile")
            mobileJsonObject.accumulate("platform", "android")
            mobileJsonObject.accumulate("version", BuildConfig.VERSION_NAME)
            mobileJsonObject.accumulate("deviceId", token_mobileapp)
            mobileJsonObject.accumulate("token_push", token_mobileapp)
            mobileJsonObject.accumulate("token_chat", this.mosiaToken)
            mobileJsonObject.accumulate("payload", payload)
            infoMosiaJson.accumulate("mobile", mobileJsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
            showErrorToast(context)
            return
        }

        // Reached only when the JSON built; URL, token and colour always come from the
        // customisation here.
        this.mosiaUrl = customizacaoCliente.mosiaUrl
        this.mosiaToken = customizacaoCliente.mosiaToken
        this.userId = Base64.encodeToString(infoMosiaJson.toString().toByteArray(), Base64.NO_WRAP)
        this.primaryColor = customizacaoCliente.fontColorThemeAsString
    }

    /**
     * Clearing each key keeps accumulate from producing arrays when the shared object is filled a
     * second time.
     */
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

    /**
     * Watches layout changes of the first child of root_layout; the layout must have that root
     * with at least one child.
     */
    private fun setKeyboardVisibilityListener(onKeyboardVisibilityListener: OnKeyboardVisibilityListener, view: View?) {
        val parentView = view?.findViewById(com.bradebex.cassi.R.id.root_layout) as ViewGroup
        val view: View? = parentView.getChildAt(0)
        view!!.viewTreeObserver.addOnGlobalLayoutListener( KeyboardVisibilityListener(view, this, onKeyboardVisibilityListener))
    }

    /**
     * Status bar uses the primary colour darkened to 80% per channel; needs Lollipop or later.
     */
    private fun setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val color = Color.parseColor(this.primaryColor)
            val darkerColor: Int = manipulateColor(color, 0.8f)
            activity?.window?.statusBarColor = darkerColor
        }
    }

    /**
     * Every setting targets the same webview found again by id through mainView.
     */
    private fun setupWebviewBehavior() {
        mainView?.findViewById<WebView>(R.id.webview)?.settings?.javaScriptEnabled = true
        mainView?.findViewById<WebView>(R.id.webview)?.settings?.domStorageEnabled = true

        mainView?.findViewById<WebView>(R.id.webview)?.setWebChromeClient(WebChromeClient())

        mainView?.findViewById<WebView>(R.id.webview)?.setWebViewClient(object : WebViewClient() {
            // Both overloads route to handleUrlLoadingOverride; returning true keeps the WebView
            // from trying to load a custom scheme.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return handleUrlLoadingOverride(url ?: "") ||
                        super.shouldOverrideUrlLoading(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val urlString = request.url.toString()
                return (handleUrlLoadingOverride(urlString) ||
                        super.shouldOverrideUrlLoading(view, request))
            }

            // Both error overloads flag an error only when the failing URL equals urlChat, so a
            // failed image or script does not switch to the empty view.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?,
                                         failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                handleLoadingError(failingUrl ?: "")
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?,
                                         error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                handleLoadingError(request?.url.toString())
            }

            // Fires after a failed load too, so the flag set on error decides which view appears.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (loadedWithError) {
                    showEmptyView()
                } else {
                    showContent()
                }
            }
        })

        // The third parameter is the content disposition; user agent and length are ignored.
        // Without write permission the download is stashed and resumed in
        // onRequestPermissionsResult.
        mainView?.findViewById<WebView>(R.id.webview)?.setDownloadListener { url, _, contentDescription, mimetype, _ ->
            if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                tempDownloadUrl = url
                tempContentType = contentDescription ?: ""
                tempMimeType = mimetype ?: ""
                ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        REQUEST_CODE_DOWNLOAD_FILE)
            } else {
                downloadFile(url!!, mimetype!!, contentDescription!!)
            }
        }
    }

    /**
     * Resetting the flag before loading lets a retry from the empty view start clean.
     */
    private fun startWebviewLoading() {
        urlChat = MosiaHelper.createUrl(this.mosiaUrl, this.mosiaToken ?: "", userId
                ?: "", primaryColor ?: "", true)

        loadedWithError = false
        mainView?.findViewById<WebView>(R.id.webview)?.loadUrl(urlChat!!)
    }

    /**
     * Retry hides the error views, shows the spinner and reloads; onPageFinished then picks the
     * view again.
     */
    private fun setupEmptyView() {
        mainView?.findViewById<TextView>(R.id.textEmptyViewTryAgain)?.setTextColor(Color.parseColor(primaryColor))
        mainView?.findViewById<TextView>(R.id.textEmptyViewTryAgain)?.setOnClickListener {
            mainView?.findViewById<AppBarLayout>(R.id.appbar)?.visibility = View.GONE
            mainView?.findViewById<RelativeLayout>(R.id.layoutEmptyView)?.visibility = View.GONE
            mainView?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.VISIBLE
            startWebviewLoading()
        }
    }

    /**
     * Missing keys leave both fields null.
     */
    private fun loadData(bundle: Bundle) {
        currentPhotoUri = bundle.getParcelable(STATE_CURRENT_PHOTO_URI)
        tempUploadInfo = bundle.getString(STATE_UPLOAD_INFO)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        currentPhotoUri?.let { outState.putParcelable(STATE_CURRENT_PHOTO_URI, it) }
        tempUploadInfo?.let { outState.putString(STATE_UPLOAD_INFO, it) }
    }

    /**
     * The file name is guessed from URL, disposition and MIME type and used both as the Downloads
     * file name and the notification title; a notification is shown while running and on
     * completion.
     */
    private fun downloadFile(url: String, mimetype: String, contentDescription: String) {
        val request = DownloadManager.Request(Uri.parse(url))
        request.setDescription("Baixando o arquivo....")
        request.setMimeType(mimetype)
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        val fileName = URLUtil.guessFileName(url, contentDescription, mimetype)
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        request.setTitle(URLUtil.guessFileName(url, contentDescription, mimetype))

        // From Nougat on, the download may run while not charging or idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request.setRequiresCharging(false)
            request.setRequiresDeviceIdle(false)
        }

        request.setVisibleInDownloadsUi(true)

        val manager = requireActivity().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
        manager!!.enqueue(request)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Runs once the camera permission is answered, granted or not; passing false avoids
            // asking again, and the camera option appears only if granted.
            REQUEST_CODE_SELECT_FILE -> {
                startImageSelection(false)
            }
            // The pending download is retried if the permission was granted or is not needed,
            // then cleared so it runs only once. Only one pending download is held at a time.
            REQUEST_CODE_DOWNLOAD_FILE -> {
                tempDownloadUrl?.let {
                    // From Q on the download proceeds whatever the grant result.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                            (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        downloadFile(it, tempMimeType, tempContentType)
                    }
                    tempDownloadUrl = null
                    tempMimeType = ""
                    tempContentType = ""
                }
            }
        }
    }

    /**
     * By default asks for the camera permission first and is re-entered from
     * onRequestPermissionsResult; then offers a chooser for any openable file, with a camera
     * capture as an extra option when allowed and a file could be created.
     */
    private fun startImageSelection(askForCameraPermission: Boolean = true) {
        val hasCameraPermission = ActivityCompat.checkSelfPermission(
                requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

        if (askForCameraPermission && !hasCameraPermission) {
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_SELECT_FILE)
        } else {
            var takePictureIntent: Intent? = null
            if (hasCameraPermission) {
                // If the photo file cannot be created, only the file chooser is offered.
                val photoFile = try {
                    createImageFile()
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

                photoFile?.let {
                    takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    currentPhotoUri = FileProvider.getUriForFile(requireActivity() ,
                            "com.bradebex.cassi.provider", photoFile)
                    takePictureIntent!!.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri)
                }
            }

            val chooseFileIntent = Intent(Intent.ACTION_GET_CONTENT)
            chooseFileIntent.type = "*/*"
            chooseFileIntent.addCategory(Intent.CATEGORY_OPENABLE)

            // Nothing starts if neither the file picker nor the camera resolves to an app.
            if (chooseFileIntent.resolveActivity(requireActivity().packageManager) != null ||
                    takePictureIntent?.resolveActivity(requireActivity().packageManager) != null) {
                val chooser = Intent.createChooser(chooseFileIntent, "Selecione um arquivo")

                if (takePictureIntent != null) {
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(takePictureIntent as Parcelable))
                }

                startActivityForResult(chooser, REQUEST_CODE_SELECT_FILE)
            }
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // createTempFile adds random digits after the prefix, so two photos in the same second
        // still get distinct names in the app's external Pictures folder.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "mosia_" + timeStamp + "_"
        return File.createTempFile(imageFileName, ".jpg",
                requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES))
    }

    /**
     * Asks the media scanner to index the captured photo.
     */
    private fun addImageToGalery(image: Uri) {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        mediaScanIntent.data = image
        requireActivity().sendBroadcast(mediaScanIntent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SELECT_FILE && resultCode == Activity.RESULT_OK) {
            // A picked file arrives in data; a camera capture leaves data empty, so the stored
            // photo URI is used and scanned.
            val fileUri: Uri? = data?.data ?: currentPhotoUri?.also {
                addImageToGalery(it)
            }

            if (fileUri == null) {
                Toast.makeText(requireContext(), "Não foi possível enviar o arquivo, tente novamente.", Toast.LENGTH_SHORT).show()
                return
            }

            // Decodes the upload info captured from the page's scheme URL before the upload
            // starts.
            val decoded = Base64.decode(tempUploadInfo, Base64.DEFAULT)
            val uploadInfo = String(decoded, charset = Charset.forName("UTF-8"))

            try {
                FileUploader(requireContext(), fileUri, uploadInfo, mosiaToken)
                        .startUpload()
            } catch (e: Exception) {
                AlertAndroid.showConfirmDialog(requireActivity(),
                        getString(com.bradebex.cassi.R.string.atencao), e.message)
            }
        }
    }

    /**
     * showContent and showEmptyView set the same five views to opposite states; both are open for
     * subclasses.
     */
    protected open fun showContent() {
        mainView?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
        mainView?.findViewById<RelativeLayout>(R.id.progress_splash)?.visibility = View.GONE
        mainView?.findViewById<WebView>(R.id.webview)?.visibility = View.VISIBLE
        mainView?.findViewById<AppBarLayout>(R.id.appbar)?.visibility = View.GONE
        mainView?.findViewById<RelativeLayout>(R.id.layoutEmptyView)?.visibility = View.GONE
    }

    protected open fun showEmptyView() {
        mainView?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
        mainView?.findViewById<RelativeLayout>(R.id.progress_splash)?.visibility = View.GONE
        mainView?.findViewById<WebView>(R.id.webview)?.visibility = View.GONE
        mainView?.findViewById<AppBarLayout>(R.id.appbar)?.visibility = View.VISIBLE
        mainView?.findViewById<RelativeLayout>(R.id.layoutEmptyView)?.visibility = View.VISIBLE
    }

    /**
     * The back arrow navigates to the dashboard through finish.
     */
    private fun setupToolbar() {
        mainView?.findViewById<Toolbar>(R.id.toolbar)?.title = "InfoMosia Chat"

        mainView?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationIcon(com.bradebex.cassi.R.drawable.ic_arrow)
        mainView?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * SRC_IN tints the spinner with the primary colour while keeping its shape.
     */
    private fun setupProgress() {
        mainView?.findViewById<ProgressBar>(R.id.progress)?.indeterminateDrawable?.setColorFilter(
                Color.parseColor(primaryColor),
                android.graphics.PorterDuff.Mode.SRC_IN)
    }

    private fun handleLoadingError(errorUrl: String?) {
        if (errorUrl == this.urlChat) {
            this.loadedWithError = true
        }
    }

    private fun handleUrlLoadingOverride(url: String): Boolean {
        if (url.contains("capturararquivo://")) {
            tempUploadInfo = url.removePrefix("capturararquivo://")
            startImageSelection()
            return true
        }else if (url.contains("fecharapp://")) {
            finish()
            return true
        }else if (url.contains("abrirteclado://")) {
            //faz nada
            return true
        }
        return false
    }

    /**
     * Scales each RGB channel and keeps alpha; for #3366CC at 0.8 the channels 51, 102, 204 become
     * 41, 82, 163. The 255 cap matters only for factors above 1.
     */
    private fun manipulateColor(color: Int, factor: Float): Int {
        val a = Color.alpha(color)
        val r = Math.round(Color.red(color) * factor)
        val g = Math.round(Color.green(color) * factor)
        val b = Math.round(Color.blue(color) * factor)
        return Color.argb(a,
                Math.min(r, 255),
                Math.min(g, 255),
                Math.min(b, 255)
        )
    }

    /**
     * Button colours are set in the show listener because the buttons only exist once the dialog
     * is shown.
     */
    private fun dialog() {
        val dialog = AlertDialog.Builder(requireContext())
                        .setMessage(com.bradebex.cassi.R.string.aviso_sair_mosia)
                        .setPositiveButton(com.bradebex.cassi.R.string.sair) { _, _ -> }
                        .setNegativeButton(com.bradebex.cassi.R.string.cancelar) { _, _ -> }
                        .create()

        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor(primaryColor))
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor(primaryColor))
        }

        dialog.show()
    }

    /**
     * Navigates to the dashboard through the navigation action rather than closing the activity.
     */
    private fun finish(){
        val navController = findNavController()

        navController.navigate(com.bradebex.cassi.R.id.action_chat_fragment_to_dashboard_fragment)
    }

}
