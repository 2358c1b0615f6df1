/*
 * Shows a web page in an embedded WebView, with the action bar title and the start URL both taken
 * from CustomizacaoCliente for FUNCIONALIDADE_ESPECIFICA_19. onViewCreated sets up the action bar,
 * turns on the options menu, configures the WebView and then starts the load. setupWebview has to
 * run before getUrl so that the custom WebViewClient is in place for the first navigation. Clicked
 * links load inside the same WebView, and one shared DialogCarregando is added while a page loads
 * and removed when it finishes. The up arrow pops the navigation back stack.
 */
package br.com.lannevio.planos

import android.os.Bundle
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
import br.com.lannevio.androidlib.widget.DialogCarregando
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.util.CustomizacaoCliente

import com.bradebex.cassi.R

class PlanosFragment : FragmentExtended() {

    private lateinit var mainView: View
    /**
     * A single instance serves every add and remove, so the tag check in addFrag is what stops it
     * being added twice.
     */
    private val frag: DialogCarregando = DialogCarregando()
    /**
     * Lazy because requireContext only works once the fragment is attached; actionBar is the first
     * to read it.
     */
    private val customizacaoCliente: CustomizacaoCliente by lazy { CustomizacaoCliente(requireContext()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Kept in a field because onOptionsItemSelected needs a view to find the NavController.
        mainView = inflater.inflate(R.layout.ly_cassi_planos_cassi, container, false)
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        actionBar()
        // Without this call, the home-arrow press never reaches onOptionsItemSelected.
        setHasOptionsMenu(true)
        setupWebview()
        getUrl()

    }

    private fun actionBar() {
        (activity as AppCompatActivity?)!!.supportActionBar?.apply {
            // The custom layout is set but hidden again below, so the plain title text is what
            // shows.
            this.setCustomView(R.layout.ly_dash_actionbar)
            this.setDisplayShowTitleEnabled(true)
            // A null title is replaced with an empty string.
            this.title = customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_19) ?: ""
            this.setDisplayShowCustomEnabled(false)
            this.setDisplayHomeAsUpEnabled(true)
            this.setHomeAsUpIndicator(R.drawable.ic_arrow)
            this.show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            Navigation.findNavController(mainView).popBackStack()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun getUrl() {
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        val url = customizacaoCliente.getUrlFuncEspecifica19()
        // The load is posted to run after the current UI message; the progress bar is hidden in
        // that same posted block.
        requireView().findViewById<WebView>(R.id.webviewPlanosCassi)?.post {
            requireView().findViewById<WebView>(R.id.webviewPlanosCassi)?.loadUrl(url)
            requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        }
    }

    private fun setupWebview() {
        requireView().findViewById<WebView>(R.id.webviewPlanosCassi).settings?.javaScriptEnabled =
            true
        requireView().findViewById<WebView>(R.id.webviewPlanosCassi).settings?.domStorageEnabled =
            true
        requireView().findViewById<WebView>(R.id.webviewPlanosCassi)?.webChromeClient =
            WebChromeClient()
        requireView().findViewById<WebView>(R.id.webviewPlanosCassi)?.webViewClient =
            object : WebViewClient() {
                // The WebResourceRequest overload serves newer API levels and the String overload
                // serves older ones; both load the URL themselves and return true, so navigation
                // stays in this WebView with the dialog shown.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    addFrag()
                    view?.loadUrl(request?.url.toString())
                    return true
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    addFrag()
                    view?.loadUrl(url.toString())
                    return true
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    removeFrag()
                }
            }
    }

    private fun addFrag() {
        // The lookup uses the same tag passed to add, so a dialog that is already showing is not
        // added again.
        if (fragmentManager?.findFragmentByTag("DialogCarregando") == null) {
            fragmentManager?.beginTransaction()?.add(frag, "DialogCarregando")
                ?.commitAllowingStateLoss()
        }
    }

    private fun removeFrag() {
        // commitAllowingStateLoss lets this run from WebView callbacks after state is saved
        // without throwing.
        fragmentManager?.beginTransaction()?.remove(frag)?.commitAllowingStateLoss()
    }
}
