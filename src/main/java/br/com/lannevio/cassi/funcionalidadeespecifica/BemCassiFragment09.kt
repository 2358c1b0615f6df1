/*
 * Shows a web page inside a WebView and handles the links clicked in it. The first load adds a
 * Base64-encoded internal login id to the URL as a token query parameter. onCreateView inflates
 * the layout and sets up the action bar, and onViewCreated then configures the WebView and starts
 * that first load, so both steps need the view to exist. On every click, a configurator flag
 * decides whether the link reloads in the same WebView, with a shared loading dialog that
 * onPageFinished removes, or goes to an external app. The home button pops the navigation back
 * stack.
 */
package br.com.lannevio.cassi.funcionalidadeespecifica

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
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
import com.bradebex.mobile.R as MobileR

class BemCassiFragment09 : FragmentExtended() {

    private lateinit var mainView: View
    private var telemedicinaTO: TelemedicinaTO? = null

    /**
     * addFrag and removeFrag reuse this one dialog instance, and addFrag checks the
     * "DialogCarregando" tag so that repeated clicks don't add it twice.
     */
    private val frag = DialogCarregando()
    /**
     * This is lazy because requireContext() throws before the fragment is attached; its first use
     * is in actionBar() during onCreateView.
     */
    private val customizacaoCliente by lazy {
        CustomizacaoCliente(requireContext())
    }
    /**
     * This is the configurator key for the alert text shown when the pinned browser can't be
     * started; the msg_navegador_chrome string resource is the fallback.
     */
    private val MENSAGEM_CHROME_CONFIGURADOR = "mensagem_chrome_nao_encontrado"
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.ly_cassi_bem_cassi, container, false)
        // The view is kept so that onOptionsItemSelected can find the NavController from it.
        mainView = view
        actionBar()
        setHasOptionsMenu(true)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWebview()
        startWebview()

    }


    private fun actionBar() {
        // The !! assumes the host is an AppCompatActivity; if the activity has no action bar, the
        // setup is skipped.
        val actionBar = (activity as AppCompatActivity?)!!.supportActionBar
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.ly_dash_actionbar)
            actionBar.setDisplayShowTitleEnabled(true)
            // The title comes from the client customization for feature 9 and is empty when none
            // is configured.
            actionBar.title = customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_9) ?: ""
            actionBar.setDisplayShowCustomEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow)
            actionBar.show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Returning true consumes the home click here instead of passing it to the
                // activity.
                Navigation.findNavController(mainView).popBackStack()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebview() {
        // This runs from onViewCreated, where view is already set, so each !! lookup of the
        // WebView holds.
        view!!.findViewById<WebView>(MobileR.id.webviewBemStar).settings?.apply {
            javaScriptEnabled = true
        }
        view!!.findViewById<WebView>(MobileR.id.webviewBemStar).settings?.apply {
            domStorageEnabled = true
        }
        view!!.findViewById<WebView>(MobileR.id.webviewBemStar)?.apply {
            webChromeClient = WebChromeClient()
        }
        // Every handler returns true, so the WebView never follows a link on its own: either
        // loadUrl reloads it in place or an Intent hands it to another app.
        view!!.findViewById<WebView>(MobileR.id.webviewBemStar)?.webViewClient = object : WebViewClient() {
            // This overload receives a WebResourceRequest and is the one called on API 24 and
            // above.
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Shows the loading dialog when the page loads in this WebView; onPageFinished
                // removes it.
                if (!abrirUrlExterno()) addFrag()
                // abrirUrlExterno is read twice, but both calls read the same configurator
                // parameter, so only one branch runs.
                if (abrirUrlExterno()) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("${request?.url}"))
                    var mensagemAlert = customizacaoCliente.getParametroConfigurador(MENSAGEM_CHROME_CONFIGURADOR)
                            ?: activity?.getString(R.string.msg_navegador_chrome)

                    val mDialog = AlertDialogFragment.newInstance("", null, mensagemAlert)

                    // When forcing is on, the intent is pinned to one browser package. If starting
                    // it throws, an alert is shown whose positive button retries with an unpinned
                    // VIEW intent and, if that also throws, opens the store page for that package.
                    if (customizacaoCliente.forcarAbrirChrome) {
                        try {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.setPackage("com.android.chrome")
                            startActivity(intent)
                        } catch (e: Exception) {

                            mDialog.setOnClickPositiveListener { dialog, _ ->
                                try {
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${request?.url}")))
                                } catch (ex: Exception) {
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.android.chrome")))
                                }
                            }
                            // commitAllowingStateLoss lets the alert be added even after the
                            // fragment state has been saved.
                            fragmentManager?.beginTransaction()?.add(mDialog, "AlertDialogFragment")?.commitAllowingStateLoss()
                        }
                    } else {
                        // Without forcing, any app that handles the URL may open it; if no app
                        // handles it, the click is silently dropped.
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                        }
                    }
                } else {
                    // Internal links reload in this WebView after the loading dialog was added
                    // above.
                    view?.loadUrl("${request?.url}")
                }
                return true
            }

            // This is the older string-URL overload for devices below API 24, and it repeats the
            // logic above, so the two must be kept in step.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (!abrirUrlExterno()) addFrag()
                if (abrirUrlExterno()) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("$url"))
                    var mensagemAlert = customizacaoCliente.getParametroConfigurador(MENSAGEM_CHROME_CONFIGURADOR)
                            ?: activity?.getString(R.string.msg_navegador_chrome)
                    val mDialog = AlertDialogFragment.newInstance("", null, mensagemAlert)

                    if (customizacaoCliente.forcarAbrirChrome) {
                        try {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.setPackage("com.android.chrome")
                            startActivity(intent)
                        } catch (e: Exception) {
                            mDialog.setOnClickPositiveListener { dialog, _ ->
                                try {
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("$url")))
                                } catch (ex: Exception) {
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.android.chrome")))
                                }
                            }
                            fragmentManager?.beginTransaction()?.add(mDialog, "AlertDialogFragment")?.commitAllowingStateLoss()
                        }
                    } else {
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                        }
                    }
                } else {
                    view?.loadUrl("$url")
                }
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // This runs after every page load, including the first one from startWebview,
                // where no dialog was added, so removal is attempted either way.
                removeFrag()
            }
        }
    }

    /**
     * adiciona o DialogFragment
     */
    private fun addFrag() {
        if (fragmentManager?.findFragmentByTag("DialogCarregando") == null)
            fragmentManager?.beginTransaction()?.add(frag, "DialogCarregando")?.commitAllowingStateLoss()
    }

    /**
     * remove o DialogFragment
     */
    private fun removeFrag() {
        fragmentManager?.beginTransaction()?.remove(frag)?.commitAllowingStateLoss()
    }

    private fun startWebview() {
        // The progress bar stays visible only until the posted load call runs, not until the page
        // finishes loading.
        view!!.findViewById<ProgressBar>(MobileR.id.progress).visibility = View.VISIBLE
        val grupoFamiliaDAO = GrupoFamiliaDAO(context)
        // The internal system id of the logged-in record from GrupoFamiliaDAO becomes the token.
        val token_interno = grupoFamiliaDAO.findLogado().loginTO.getID_SISTEMA_INTERNO()
        val urlPath = customizacaoCliente.getUrlFuncEspecifica9() ?: ""

        // NO_WRAP keeps the output on one line for the query string; for example, the id "abc"
        // encodes to "YWJj", which gives urlPath?token=YWJj.
        val token = Base64.encodeToString(token_interno.toByteArray(), Base64.NO_WRAP) ?: ""

        // post defers the load until the WebView's message queue runs it, after setupWebview has
        // already installed the client.
        view!!.findViewById<WebView>(MobileR.id.webviewBemStar)?.post {
            view!!.findViewById<WebView>(MobileR.id.webviewBemStar)?.loadUrl("$urlPath?token=${token}")
            view!!.findViewById<ProgressBar>(MobileR.id.progress).visibility = View.GONE
        }
    }

    private fun abrirUrlExterno(): Boolean {
        // If "deve_abrir_url_externa_telemedicina" is absent, it counts as "0", and only the exact
        // string "1" sends links outside the app.
        val parametro = if (customizacaoCliente.getParametroConfigurador("deve_abrir_url_externa_telemedicina") != null)
            customizacaoCliente.getParametroConfigurador("deve_abrir_url_externa_telemedicina") as String
        else "0"
        return parametro == "1"
    }

}
