/*
 * Shows a telemedicine page in a WebView whose start URL and trigger marker come from a web
 * service. setupWebview configures the WebView and starts a Processo task. That task posts the
 * logged-in user's system id and msHash headers to a configured URL and parses the reply. Back on
 * the main thread it stores the TelemedicinaTO and loads its base URL. Links containing the
 * trigger go to an external app, and every other link loads inside the WebView behind the shared
 * loading dialog. A failure offers a retry with a fresh task, and destroying the view stops the
 * running one.
 */
package br.com.lannevio.cassi.funcionalidadeespecifica

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import br.com.lannevio.FragmentExtended
import br.com.lannevio.androidlib.widget.DialogCarregando
import br.com.lannevio.configuracao.ProcessoConfiguracao
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.to.CriticaMensageriaTO
import br.com.lannevio.util.AlertAndroid
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LogHelper
import br.com.lannevio.util.RequestHelper
import br.com.lannevio.util.RetornoSemListaGenericWS

import com.fasterxml.jackson.databind.JavaType
import com.bradebex.cassi.R

import java.util.Date

class TelemedicinaFragment : FragmentExtended(){
    /**
     * The running task; it is replaced on each start or retry so that onDestroyView can stop the
     * latest one.
     */
    private var processoTelemedicina: Processo? = null
    /**
     * Stays null until a task succeeds, so the link checks made before then compare against the
     * text "null".
     */
    private var telemedicinaTO: TelemedicinaTO? = null
    /**
     * A single dialog instance that is added and removed by addFrag and removeFrag, so both act on
     * the same fragment.
     */
    private val frag = DialogCarregando()
    private val customizacaoCliente: CustomizacaoCliente by lazy {
        CustomizacaoCliente(requireContext())
    }




    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ly_cassi_telemedicina, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWebview()
    }

    override fun onDestroyView() {
        // Dismisses the progress dialog and cancels the task, so onPostExecute skips its
        // isCancelled branch and does not touch the view after it is gone.
        processoTelemedicina?.interromper()
        super.onDestroyView()
    }

    private fun setupWebview() {
        requireView().findViewById<WebView>(com.bradebex.mobile.R.id.webviewTelemedicina).settings?.javaScriptEnabled = true
        requireView().findViewById<WebView>(com.bradebex.mobile.R.id.webviewTelemedicina).settings?.domStorageEnabled = true

        requireView().findViewById<WebView>(com.bradebex.mobile.R.id.webviewTelemedicina)?.webChromeClient = WebChromeClient()

        // Both overloads apply the same rule. The String one is used on older API levels and the
        // WebResourceRequest one on newer levels.
        requireView().findViewById<WebView>(com.bradebex.mobile.R.id.webviewTelemedicina)?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A URL containing the trigger marker is handed to whatever app handles
                // ACTION_VIEW instead of loading inside the WebView.
                if (request?.url.toString().contains(telemedicinaTO?.triggerParam.toString())) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(request?.url.toString()))
                    startActivity(intent)
                    return true
                }
                // The dialog is shown before every in-WebView load and removed in onPageFinished,
                // so it covers each navigation until the page completes.
                addFrag()
                view?.loadUrl(request?.url.toString())
                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url.toString().contains(telemedicinaTO?.triggerParam.toString())) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()))
                    startActivity(intent)
                    return true
                }
                addFrag()
                view?.loadUrl(url.toString())
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                removeFrag()
            }
        }

        // Cancels any earlier task before starting a new one, so only the latest reply is applied.
        processoTelemedicina?.cancel(true)
        processoTelemedicina = Processo()
        processoTelemedicina?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    //Controla o show e hide do Fragmento de Carregamento
    private fun addFrag() {
        // The tag check keeps the dialog from being added twice when several redirects arrive
        // before a page finishes.
        if (fragmentManager?.findFragmentByTag("DialogCarregando") == null) {
            fragmentManager?.beginTransaction()?.add(frag, "DialogCarregando")?.commitAllowingStateLoss()
        }
    }

    private fun removeFrag() {
        // This runs on every onPageFinished, including when the dialog was never added.
        // commitAllowingStateLoss avoids an exception after the state is saved.
        fragmentManager?.beginTransaction()?.remove(frag)?.commitAllowingStateLoss()
    }

    /**
     * An inner class, so it can read and write the fragment's telemedicinaTO, processoTelemedicina
     * and customizacaoCliente.
     */
    inner class Processo: AsyncTask<Void, Void, Boolean>() {
        private val TAG = "ProcessoTelemedicinaCassi"
        private var retornoWS: RetornoSemListaGenericWS<TelemedicinaTO, CriticaMensageriaTO>? = null
        /**
         * The ProgressDialog is built and shown in the constructor, so a Processo must be created
         * on the main thread while an activity is attached.
         */
        private val progress: ProgressDialog = ProgressDialog(activity)

        init {
            progress.setMessage(getString(R.string.carregando_))
            progress.show()
        }

        fun interromper() {
            progress.dismiss()
            cancel(true)
        }

        override fun doInBackground(vararg params: Void?): Boolean {
            try {
                // Being offline returns false, which leads to the retry dialog in onPostExecute.
                if (!isOnline(activity)) return false

                // t1 is taken before the request and passed to RequestHelper.fakeDelay once the
                // reply is parsed.
                val t1 = Date()
                val mapper = ProcessoConfiguracao.mapper
                // The parametric type lets Jackson bind the generic wrapper's parameters to
                // TelemedicinaTO and CriticaMensageriaTO.
                val javaType: JavaType = mapper.typeFactory.constructParametricType(RetornoSemListaGenericWS::class.java, TelemedicinaTO::class.java, CriticaMensageriaTO::class.java)
                val cabec = hashMapOf<String, String>()
                val loginTO = GrupoFamiliaDAO(context).findLogado().loginTO
                    cabec["x_id_sistema_interno"] = loginTO.iD_SISTEMA_INTERNO
                    cabec["mshash"] = customizacaoCliente.msHash
                val url = customizacaoCliente.urlFuncEspecifica6

                retornoWS = mapper.readValue(
                    RequestHelper(context).post(TAG, url, cabec), javaType
                )
                RequestHelper.fakeDelay(t1)

            } catch (t: Exception) {
                // Any failure in reading the login, sending the request or parsing the reply is
                // logged and reported as false.
                LogHelper.log(t)
                return false
            }
            return true
        }

        override fun onPostExecute(OK: Boolean) {
            if (!isCancelled) {
                progress.dismiss()

                if (OK) {
                    // The TO is stored before loading, so the link checks in the WebView client
                    // use its trigger from then on.
                    telemedicinaTO = retornoWS?.data
                    val url = telemedicinaTO?.urlbase
                    println(url)
                    // The load is posted to the WebView's queue rather than called directly.
                    requireView().findViewById<WebView>(com.bradebex.mobile.R.id.webviewTelemedicina)?.post {
                        requireView().findViewById<WebView>(com.bradebex.mobile.R.id.webviewTelemedicina)?.loadUrl(url ?: "")
                    }
                } else {
                    AlertAndroid.showRetryDialog(requireActivity()) { _: DialogInterface, _: Int ->
                        // an AsyncTask runs only once, so retrying needs a new task
                        processoTelemedicina = Processo()
                        processoTelemedicina?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    }
                }
            }
            cancel(true)
        }
    }

}
