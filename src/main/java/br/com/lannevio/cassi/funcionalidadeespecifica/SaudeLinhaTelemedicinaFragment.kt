/*
 * Shows a telemedicine web page in a WebView inside a fragment. The page URL comes from the client
 * customization, with a token built from the logged-in user's internal id. onCreateView inflates
 * the layout and prepares the action bar, then onViewCreated runs setupWebview before
 * startWebview, so the WebView settings and clients are in place for the first load. Every link
 * the page follows goes through the custom WebViewClient: a configurator parameter decides whether
 * the link opens in an outside app through an ACTION_VIEW intent or in this same WebView. The lazy
 * CustomizacaoCliente and one DialogCarregando instance are shared by the methods.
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

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation

import br.com.lannevio.FragmentExtended
import br.com.lannevio.androidlib.widget.AlertDialogFragment
import br.com.lannevio.androidlib.widget.DialogCarregando
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.util.CustomizacaoCliente

import com.bradebex.cassi.R

class SaudeLinhaTelemedicinaFragment : FragmentExtended() {

    private lateinit var mainView: View
    private var telemedicinaTO: TelemedicinaTO? = null
    /**
     * One loading-dialog instance shared by the add and remove helpers, so removal targets the
     * same object that was added.
     */
    private val frag = DialogCarregando()

    /**
     * Lazy because requireContext() throws before the fragment is attached; its first use is in
     * actionBar() during onCreateView, when a context exists.
     */
    private val customizacaoCliente: CustomizacaoCliente by lazy {
        CustomizacaoCliente(requireContext())
    }

    /**
     * Configurator key for the text of the dialog shown when the forced browser cannot be started;
     * a null result falls back to the msg_navegador_chrome string resource.
     */
    private val MENSAGEM_CHROME_CONFIGURADOR = "mensagem_chrome_nao_encontrado"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        mainView =
            inflater.inflate(R.layout.ly_cassi_telemedicina_saude_linha, container, false)
        actionBar()
        // Without this the home/up click never reaches onOptionsItemSelected.
        setHasOptionsMenu(true)
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWebview()
        startWebview()
    }

    private fun actionBar() {
        // Requires an AppCompatActivity host; a null activity makes the !! throw before any action
        // bar work.
        val activity: AppCompatActivity? = activity as AppCompatActivity?
        val actionBar: ActionBar? = activity!!.supportActionBar
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.ly_dash_actionbar)
            actionBar.setDisplayShowTitleEnabled(true)
            // The title comes from the customization for FUNCIONALIDADE_ESPECIFICA_7, and a null
            // title becomes an empty string.
            actionBar.title = customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_7) ?: ""
            // The custom view set above stays hidden, so only the title is displayed.
            actionBar.setDisplayShowCustomEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow)
            actionBar.show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Up returns to the previous destination in the navigation graph instead of
                // finishing the activity.
                Navigation.findNavController(this.mainView).popBackStack()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupWebview() {
        // Each statement looks the WebView up again by id; if it is absent, ?. skips that setting.
        requireView().findViewById<WebView>(com.bradebex.mobile.R.id.webviewTelemedicina)?.settings?.javaScriptEnabled = true

        requireView().findViewById<WebView>(com.bradebex.mobile.R.id.webviewTelemedicina)?.settings?.apply {
            domStorageEnabled = true
        }

        requireView().findViewById<WebView>(com.bradebex.mobile.R.id.webviewTelemedicina)?.webChromeClient = WebChromeClient()

        // Both overloads, the request-based one and the older String one, apply the same rules and
        // return true. The WebView therefore never navigates on its own, and the in-app case loads
        // the URL explicitly.
        requireView().findViewById<WebView>(com.bradebex.mobile.R.id.webviewTelemedicina)?.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (abrirUrlExterno()) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("${request?.url}"))

                    val mensagemChromeNaoEncontrado =
                        customizacaoCliente.getParametroConfigurador(MENSAGEM_CHROME_CONFIGURADOR) ?:
                        activity?.getString(R.string.msg_navegador_chrome)

                    // The dialog is built on every link but only shown if the forced launch fails.
                    val fragment = AlertDialogFragment.newInstance("", null, mensagemChromeNaoEncontrado)

                    if (customizacaoCliente.forcarAbrirChrome) {
                        try {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            // setPackage limits the intent to that package; if it is not
                            // installed, startActivity throws and the catch below shows the
                            // dialog.
                            intent.setPackage("com.android.chrome")
                            startActivity(intent)
                        } catch (e: Exception) {
                            // Chrome is missing: the dialog offers any browser, or the store page for Chrome
                            fragment.setOnClickPositiveListener { _, _ ->
                                try {
                                    // The positive button first offers the link to any app that
                                    // handles it; if that throws, it opens the store page instead.
                                    startActivity(Intent(Intent.ACTION_VIEW,
                                        Uri.parse("${request?.url}")
                                    ))
                                } catch (e: Exception) {
                                    startActivity(Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.android.chrome")))
                                }
                            }
                            // commitAllowingStateLoss lets the dialog be added even after the
                            // activity has saved its state.
                            fragmentManager?.beginTransaction()
                                ?.add(fragment, "AlertDialogFragment")
                                ?.commitAllowingStateLoss()
                        }
                    } else {
                        // Without forcing, the system picks the app; when none handles the URL the
                        // exception is caught and the link does nothing.
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                        }
                    }
                } else {
                    view?.loadUrl("${request?.url}")
                }

                return true
            }

            // Older String-based overload, kept in step with the request-based one above.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (abrirUrlExterno()) {
                    val intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse("$url"))

                    val mensagemChromeNaoEncontrado =
                        customizacaoCliente.getParametroConfigurador(MENSAGEM_CHROME_CONFIGURADOR)
                            ?: activity?.getString(R.string.msg_navegador_chrome)


                    val fragment =
                        AlertDialogFragment.newInstance("", null, mensagemChromeNaoEncontrado)

                    if (customizacaoCliente.forcarAbrirChrome) {
                        try{
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.setPackage("com.android.chrome")
                            startActivity(intent)
                        } catch(e: Exception) {
                            fragment.setOnClickPositiveListener({ dialog, which ->
                                try{
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("${url}")))
                                } catch (e: Exception) {
                                    startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.android.chrome")
                                        )
                                    )
                                }
                            })
                            fragmentManager?.beginTransaction()?.add(fragment, "AlertDialogFragment")
                                ?.commitAllowingStateLoss()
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

            // Runs after each page load, including loads started by the overrides, so the loading
            // dialog is removed after every navigation.
            override fun onPageFinished(view: WebView, url: String) {
                removeFrag()
            }
        }
    }

    private fun addFrag() {
        val currentFragment =
            fragmentManager?.findFragmentByTag("DialogCarregando")
        if (currentFragment == null) {
            fragmentManager?.beginTransaction()?.add(frag, "DialogCarregando")
                ?.commitAllowingStateLoss()
        }
    }

    private fun removeFrag() {
        // Removes by object reference, not by the "DialogCarregando" tag.
        fragmentManager?.beginTransaction()?.remove(frag)?.commitAllowingStateLoss()
    }

    private fun startWebview() {
        // The progress bar is hidden inside the posted block, right after loadUrl is issued, not
        // when the page finishes.
        requireView().findViewById<ProgressBar>(com.bradebex.mobile.R.id.progress).visibility= View.VISIBLE

        // findLogado().loginTO is dereferenced directly, so a logged-in record must exist when the
        // page opens.
        val ID_SISTEMA_INTERNO: String = GrupoFamiliaDAO(context).findLogado().loginTO.ID_SISTEMA_INTERNO
        // A missing URL becomes an empty string, giving a load URL that starts with "?token=".
        val urlFuncEspecifica7 = customizacaoCliente.urlFuncEspecifica7 ?: ""
        // The page receives the logged-in user's internal id, Base64-encoded, as its token
        val token = Base64.encodeToString(ID_SISTEMA_INTERNO.toByteArray(), Base64.NO_WRAP) ?: ""

        // post runs the load on the UI thread once the WebView has been attached and processed its
        // queue.
        requireView().findViewById<WebView?>(com.bradebex.mobile.R.id.webviewTelemedicina)?.post {
            requireView().findViewById<WebView?>(com.bradebex.mobile.R.id.webviewTelemedicina)
                ?.loadUrl("$urlFuncEspecifica7?token=$token")
            requireView().findViewById<ProgressBar>(com.bradebex.mobile.R.id.progress).visibility= View.GONE
        }
    }

    // Links leave the WebView only when the configurator sets this parameter to "1"
    private fun abrirUrlExterno(): Boolean {
        // A null parameter gives false, and any value other than "1" also gives false.
        return if (customizacaoCliente.getParametroConfigurador("deve_abrir_url_externa_saude_na_linha") != null){
            customizacaoCliente.getParametroConfigurador("deve_abrir_url_externa_saude_na_linha") == "1"
        } else {
            false
        }
    }
}
