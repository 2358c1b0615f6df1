/*
 * Shows an elections web page inside a WebView. When the view is created, the fragment sets up the
 * action bar and the WebView, then starts a background task. That task asks a configured endpoint
 * for a token, sending the logged-in user's CPF. On success, the token's jwt is appended as a
 * query parameter to the configured page address and loaded into the WebView; on failure, a retry
 * dialog starts a fresh task. A shared loading dialog fragment is added when the WebView follows a
 * link and removed when a page finishes, while the task shows its own progress dialog.
 */
package br.com.lannevio.cassi.funcionalidadeespecifica

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.ProgressDialog
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation

import br.com.lannevio.FragmentExtended
import br.com.lannevio.androidlib.widget.DialogCarregando
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.configuracao.ProcessoConfiguracao
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.to.CriticaMensageriaTO
import br.com.lannevio.util.AlertAndroid
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LogHelper
import br.com.lannevio.util.RequestHelper
import br.com.lannevio.util.RetornoSemListaGenericWS

import com.fasterxml.jackson.databind.ObjectMapper
import com.bradebex.cassi.R

import java.util.Date

class EleicoesFragment : FragmentExtended() {

    /**
     * Set in onCreateView and later used to find the NavController for the up arrow, so it must
     * not be read before the view is inflated.
     */
    private lateinit var mainView: View
    /**
     * Holds the newest token task; it is replaced on setup and on retry, so only that task can be
     * cancelled from here.
     */
    private var processoEleicoes: ProcessoEleicoes? = null
    /**
     * Filled from the parsed response in onPostExecute, on the main thread.
     */
    private var tokenTO: TokenTO? = null
    /**
     * One dialog instance shared by addFrag and removeFrag, so the removal targets the same object
     * that was added.
     */
    private val frag = DialogCarregando()

    /**
     * Lazy because requireContext only works once the fragment is attached; the first use is in
     * actionBar during onViewCreated.
     */
    private val customizacaoCliente: CustomizacaoCliente by lazy {
        CustomizacaoCliente(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mainView = inflater.inflate(
            R.layout.ly_cassi_eleicoes, container,
            false
        )
        return mainView
    }

    /**
     * The action bar and menu are set up before setupWebview, which also starts the network task.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        actionBar()
        setHasOptionsMenu(true)
        setupWebview()
    }

    private fun actionBar() {
        (activity as AppCompatActivity).run {
            supportActionBar?.apply {
                setCustomView(R.layout.ly_dash_actionbar)
                setDisplayShowTitleEnabled(true)
                title =
                    customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_1)
                        ?: ""
                setDisplayShowCustomEnabled(false)
                setDisplayHomeAsUpEnabled(true)
                setHomeAsUpIndicator(R.drawable.ic_arrow)
                show()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home/up arrow is handled here; every other item goes to the superclass.
        return if (item.itemId == android.R.id.home) {
            Navigation.findNavController(mainView).popBackStack()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebview() {
        // requireView succeeds here because setupWebview is only called from onViewCreated.
        requireView().findViewById<WebView>(R.id.webviewEleicoes).apply {
            settings?.javaScriptEnabled = true
            settings?.domStorageEnabled = true
            setWebChromeClient(WebChromeClient())

            // Both overrides keep links inside this WebView: they show the loading dialog, load
            // the URL themselves and return true so the system does not handle the navigation. The
            // request-based variant is used from API 24 on, the string one before that.
            setWebViewClient(object : WebViewClient() {
                @TargetApi(Build.VERSION_CODES.N)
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

                // Runs for every finished page, including the token page itself, and closes the
                // dialog opened by a link.
                override fun onPageFinished(view: WebView?, url: String?) {
                    removeFrag()
                }
            })
        }
        // Cancelling any earlier task keeps one request in flight; THREAD_POOL_EXECUTOR runs it in
        // parallel instead of on the serial default executor.
        processoEleicoes?.cancel(true)
        processoEleicoes = ProcessoEleicoes()
        processoEleicoes?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    private fun addFrag() {
        // The tag lookup stops the dialog being added twice when several links start loading
        // before any page finishes.
        if (fragmentManager?.findFragmentByTag("DialogCarregando") == null) {
            fragmentManager?.beginTransaction()?.apply {
                add(frag, "DialogCarregando")
                commitAllowingStateLoss()
            }
        }
    }

    private fun removeFrag() {
        fragmentManager?.beginTransaction()?.apply {
            remove(frag)
            commitAllowingStateLoss()

        }
    }

    @Suppress("DEPRECATION")
    inner class ProcessoEleicoes : AsyncTask<Void, Void, Boolean>() {
        private val progress: ProgressDialog
        /**
         * Written in doInBackground on a worker thread and read in onPostExecute on the main
         * thread.
         */
        private var retornoWS: RetornoSemListaGenericWS<TokenTO, CriticaMensageriaTO>? = null

        private val TAG = "ProcessoEleicoesCassi"

        init {
            progress = ProgressDialog(activity)
            progress.setMessage(getString(R.string.carregando_))
            progress.show()
        }

        override fun doInBackground(vararg params: Void?): Boolean {
            try {
                // Returning false when offline sends onPostExecute to the retry dialog.
                if (!FragmentExtended.isOnline(activity)) {
                    return false
                }

                val inicioRequisicao = Date()

                val mapper: ObjectMapper = ProcessoConfiguracao.mapper
                // Builds RetornoSemListaGenericWS<TokenTO, CriticaMensageriaTO> as a full generic
                // type so Jackson can fill in the type parameters.
                val type = mapper.typeFactory.constructParametricType(
                    RetornoSemListaGenericWS::class.java,
                    TokenTO::class.java, CriticaMensageriaTO::class.java
                )

                val mapGET = HashMap<String, String>()

                val dao = GrupoFamiliaDAO(context)
                // The !! throws if the logged-in record has no login data; the catch below turns
                // that into a false result.
                val cpf = dao.findLogado().loginTO!!.cpf

                mapGET["cpf"] = cpf

                val urlGerarToken = customizacaoCliente.urlGerarToken
                val retornoJson = RequestHelper(context).get(TAG, urlGerarToken, mapGET)

                retornoWS =
                    mapper.readValue(
                        retornoJson,
                        type
                    ) as RetornoSemListaGenericWS<TokenTO, CriticaMensageriaTO>
                RequestHelper.fakeDelay(inicioRequisicao)
            } catch (e: Exception) {
                LogHelper.log(e)
                return false
            }

            return true
        }

        override fun onCancelled() {
            progress.dismiss()
        }

        override fun onPostExecute(success: Boolean) {
            // A cancelled task gets onCancelled instead, which only dismisses its dialog.
            if (!isCancelled) {
                progress.dismiss()
                if (success) {
                    tokenTO = retornoWS?.data
                    val url: String = "${getUrl()}?token=${tokenTO?.jwt}"

                    // The load is posted to the WebView's queue; if the view is gone by then, the
                    // lookups yield null and nothing loads.
                    view?.findViewById<WebView>(R.id.webviewEleicoes)?.post {
                        view?.findViewById<WebView>(R.id.webviewEleicoes)?.loadUrl(url)
                    }
                } else if (view != null) {
                    AlertAndroid.showRetryDialog(requireActivity()) { _, _ ->
                        // An AsyncTask runs only once, so a retry needs a new task
                        val processo = ProcessoEleicoes()
                        processoEleicoes = processo
                        processo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    }

                }
            }
            this.cancel(true)
        }

        /**
         * Adds a trailing slash when the address lacks one, so the query string follows a path
         * separator; the check uses the raw configured value, not the corrected one.
         */
        private fun getUrl(): String {
            val sb = StringBuilder()
            sb.append(corrigeUrl(customizacaoCliente.urlFuncEspecifica1))
            if (customizacaoCliente.urlFuncEspecifica1.endsWith("/").not()) {
                sb.append("/")
            }
            return sb.toString()
        }

        // Adds a missing scheme; PDF links are opened through the Google viewer
        private fun corrigeUrl(url: String?): String? {
            var curl = url
            // For example, "site.org/doc.pdf" only gains the http prefix, because the first branch
            // wins; the viewer wrapping applies only to addresses that already start with http and
            // end in .pdf.
            if (curl != null && !curl.startsWith("http")) {
                curl = "http://$curl"
            } else if (curl != null && curl.endsWith(".pdf")
                && !curl.contains("http://docs.google.com/gview?embedded=true&url=")
            ) {
                curl = "http://drive.google.com/viewerng/viewer?embedded=true&url=$curl"
            }
            return curl
        }
    }
}
