/*
 * Shows a web page in a WebView, loaded from a configured URL with the logged-in user's internal
 * system ID sent Base64-encoded in a token query parameter. onCreateView inflates the layout and
 * sets up the action bar, then onViewCreated configures the WebView before starting the first
 * load. Every link click is intercepted: depending on a configurator flag, the link either reloads
 * inside the WebView under a loading dialog or opens in an outside browser, optionally forced to
 * Chrome with a fallback dialog. The single loading-dialog instance is shared by addFrag, which
 * shows it, and onPageFinished, which removes it.
 */
package br.com.lannevio.cassi.funcionalidadeespecifica

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation

import br.com.lannevio.FragmentExtended
import br.com.lannevio.androidlib.widget.AlertDialogFragment
import br.com.lannevio.androidlib.widget.DialogCarregando
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.util.CustomizacaoCliente

import com.bradebex.cassi.R

class BemCassiFragment : FragmentExtended() {

    private var telemedicinaTO: TelemedicinaTO? = null
    private lateinit var mainView: View
    /**
     * One dialog instance is created per fragment and reused, so removeFrag always removes the
     * same object that addFrag added.
     */
    private val frag = DialogCarregando()

    /**
     * Lazy because requireContext throws until the fragment is attached; its first use is in
     * actionBar during onCreateView, when a context exists.
     */
    private val customizacaoCliente: CustomizacaoCliente by lazy {
        CustomizacaoCliente(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Kept in a field because onOptionsItemSelected needs a view to find the NavController.
        mainView = inflater.inflate(R.layout.ly_cassi_bem_cassi, container, false)

        actionBar()
        setHasOptionsMenu(true)

        return mainView
    }

    /**
     * Configurator key for the text shown when Chrome cannot be opened; when it has no value, the
     * msg_navegador_chrome string resource is used instead.
     */
    private val MENSAGEM_CHROME_CONFIGURADOR = "mensagem_chrome_nao_encontrado"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Settings and clients are applied before the deferred loadUrl in startWebview runs, so
        // the first page already loads with JavaScript and DOM storage on.
        setupWebview()
        startWebview()
    }

    private fun actionBar() {

        // The cast throws if the host activity is not an AppCompatActivity; a missing support
        // action bar is simply skipped.
        val actionBar = (activity as AppCompatActivity).supportActionBar

        if (actionBar != null) {
            actionBar.setCustomView(R.layout.ly_dash_actionbar)
            actionBar.setDisplayShowTitleEnabled(true)
            // A null title from the customization becomes an empty title rather than a crash.
            actionBar.title = customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_6) ?: ""
            actionBar.setDisplayShowCustomEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(true)

            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow)
            actionBar.show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar Up arrow pops one destination off the navigation back stack; any other item
        // goes to the default handling.
        return if (item.itemId == android.R.id.home) {
            Navigation.findNavController(mainView).popBackStack()
            true
        } else
            super.onOptionsItemSelected(item)
    }

    private fun setupWebview(){
        requireView().findViewById<WebView>(R.id.webviewBemStar)?.settings?.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webviewBemStar)?.settings?.domStorageEnabled = true
        requireView().findViewById<WebView>(R.id.webviewBemStar)?.webChromeClient = WebChromeClient()
        requireView().findViewById<WebView>(R.id.webviewBemStar)?.webViewClient = object : WebViewClient() {
            // Returning true in every branch stops the WebView from navigating on its own, so each
            // link either goes to a browser or is reloaded explicitly below.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                        // The loading dialog is shown only when the link will stay inside the
                        // WebView; onPageFinished dismisses it.
                        if (!abrirUrlExterno()) addFrag()
                        if (abrirUrlExterno()){
                            var intent = Intent(Intent.ACTION_VIEW, Uri.parse(request?.url.toString()))
                            var mensagem = customizacaoCliente.getParametroConfigurador(MENSAGEM_CHROME_CONFIGURADOR)
                            if (mensagem == null) {
                                mensagem = activity?.getString(R.string.msg_navegador_chrome)
                            }
                            var alertDialogFragment = AlertDialogFragment.newInstance("", null, mensagem)

                            // With Chrome forced, the intent is limited to the Chrome package. If
                            // that fails, for example with Chrome not installed, a dialog is shown
                            // whose positive button first tries any browser and then falls back to
                            // the Play Store page for Chrome.
                            if(customizacaoCliente.forcarAbrirChrome) {
                                try {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    intent.setPackage("com.android.chrome")
                                    startActivity(intent)
                                } catch (e: Exception) {
                                    alertDialogFragment.setOnClickPositiveListener { dialog, id ->
                                        try {
                                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(request?.url.toString())))
                                        } catch (anfe: Exception) {
                                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.android.chrome")))
                                        }
                                    }
                                    // commitAllowingStateLoss avoids an exception if the activity
                                    // state is already saved, at the risk of the dialog being
                                    // dropped on restore.
                                    fragmentManager?.beginTransaction()?.add(alertDialogFragment, "AlertDialogFragment")?.commitAllowingStateLoss()
                                }
                            } else {
                                // Without forcing, any app that handles ACTION_VIEW may open the
                                // link; if none exists, the exception is caught and the click has
                                // no visible effect.
                                try {
                                    startActivity(intent)
                                } catch (e: ActivityNotFoundException) {
                                }
                            }
                        } else {
                            // Because returning true cancels the default navigation, the requested
                            // URL is loaded explicitly to keep browsing inside the WebView.
                            view?.loadUrl((request?.url?:null).toString())
                        }
                return true
            }

            // String-based overload used on older Android versions; it follows the same branches
            // as the request-based one above.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        if (!abrirUrlExterno()) addFrag()
                        if (abrirUrlExterno()){
                            var intent = Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()))
                            var mensagem = customizacaoCliente.getParametroConfigurador(MENSAGEM_CHROME_CONFIGURADOR)
                            if (mensagem == null) {
                                mensagem = activity?.getString(R.string.msg_navegador_chrome)
                            }
                            var alertDialogFragment = AlertDialogFragment.newInstance("", null, mensagem)

                            if(customizacaoCliente.forcarAbrirChrome) {
                                try {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    intent.setPackage("com.android.chrome")
                                    startActivity(intent)
                                } catch (e: Exception) {
                                    alertDialogFragment.setOnClickPositiveListener { dialog, id ->
                                        try {
                                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url.toString())))
                                        } catch (anfe: Exception) {
                                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.android.chrome")))
                                        }
                                    }
                                    fragmentManager?.beginTransaction()?.add(alertDialogFragment, "AlertDialogFragment")?.commitAllowingStateLoss()
                                }
                            } else {
                                try {
                                    startActivity(intent)
                                } catch (e: ActivityNotFoundException) {
                                }
                            }
                        } else {
                            view?.loadUrl(url.toString())
                        }
                return true
            }

            // Runs after every finished page, including the first load, so the loading dialog
            // never outlives a page load.
            override fun onPageFinished(view: WebView?, url: String?) {
                removeFrag()
            }
        }
    }

    private fun addFrag() {
        // The tag check keeps repeated clicks before a page finishes from adding the same dialog
        // instance twice.
        if (fragmentManager?.findFragmentByTag("DialogCarregando") == null) {
            fragmentManager?.beginTransaction()?.add(frag, "DialogCarregando")?.commitAllowingStateLoss()
        }
    }

    private fun removeFrag() {
        fragmentManager?.beginTransaction()?.remove(frag)?.commitAllowingStateLoss()
    }

    private fun startWebview(){
        // The progress bar is hidden again right after loadUrl is called, not when the page
        // finishes.
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE

        var token = GrupoFamiliaDAO(context).findLogado().loginTO.iD_SISTEMA_INTERNO
        var url = customizacaoCliente.urlFuncEspecifica9 ?: ""
        // NO_WRAP keeps the output on one line so it fits in a query string; for example, the ID
        // "123" becomes the bytes 31 32 33 and encodes to "MTIz".
        var token64 = Base64.encodeToString(token.toByteArray(Charsets.UTF_8), Base64.NO_WRAP) ?: ""

        // post defers the load to the UI thread queue after the view is set up; with a configured
        // URL "U" and the ID above, it loads "U?token=MTIz", and with no URL configured it loads
        // "?token=MTIz".
        requireView().findViewById<WebView>(R.id.webviewBemStar)?.post {
            requireView().findViewById<WebView>(R.id.webviewBemStar)?.loadUrl(url + "?token=" + token64)
            requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        }
    }

    // Links open outside the WebView only when the configurator flag is "1"
    private fun abrirUrlExterno(): Boolean {
        // The parameter is read twice; when it is absent, "0" is used. Only the exact text "1"
        // turns external opening on, so values such as "true" or " 1" keep links inside the
        // WebView.
        var urlExterna = if(customizacaoCliente.getParametroConfigurador("deve_abrir_url_externa_telemedicina") != null) {
            customizacaoCliente.getParametroConfigurador("deve_abrir_url_externa_telemedicina")
        } else {
            "0"
        }
        var abrirUrlExterno = urlExterna.equals("1")
        return abrirUrlExterno
    }
}
