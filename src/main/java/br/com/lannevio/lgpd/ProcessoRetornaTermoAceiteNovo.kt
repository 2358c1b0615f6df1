/*
 * Looks up the terms accepted under loginCpf and hands the result to the listener. onPreExecute
 * shows a cancellable loading dialog, and doInBackground fetches and decodes the reply into
 * retornoTermoAceiteNovo. onPostExecute then removes the dialog and calls doSomething with the
 * data or with null. Cancelling the dialog cancels the task, and AsyncTask then skips
 * onPostExecute, so a cancelled lookup never reaches the listener.
 */
package br.com.lannevio.lgpd

import android.content.Context
import android.os.AsyncTask

import androidx.fragment.app.FragmentManager

import br.com.lannevio.androidlib.widget.DialogCarregando
import br.com.lannevio.configuracao.ProcessoConfiguracao
import br.com.lannevio.to.CriticaMensageriaTO
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LogHelper
import br.com.lannevio.util.RequestHelper
import br.com.lannevio.util.RetornoSemListaGenericWS

import java.io.IOException
import java.util.HashMap

class ProcessoRetornaTermoAceiteNovo(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    private var onPostExecuteFinished: OnPostExecuteFinished,
    private val loginCpf: String
) : AsyncTask<Void, Void?, Boolean>() {

    private val customizacaoCliente = CustomizacaoCliente(context)

    /**
     * The field stays null when the request or the decoding throws IOException, which is why
     * onPostExecute checks it for null.
     */
    private var retornoTermoAceiteNovo: RetornoSemListaGenericWS<TermoUsoAceiteTO?, CriticaMensageriaTO>? = null

    interface OnPostExecuteFinished {
        fun doSomething(termoUsoAceiteTO: TermoUsoAceiteTO?)
    }

    override fun onPreExecute() {
        super.onPreExecute()
        val dialogCarregando = DialogCarregando()
        dialogCarregando.setOnCancelListener { cancel(true) }
        // Unlike the other tasks here, this one adds its dialog without first checking for an
        // existing one under the same tag.
        dialogCarregando.show(fragmentManager, "DialogCarregando")
    }

    override fun doInBackground(vararg params: Void?): Boolean {
        try {
            val requestParams: MutableMap<String, String> = HashMap()
            val urlFinal = customizacaoCliente.termoUrlAceiteCpf

            requestParams["login"] = loginCpf

            val json = RequestHelper(context)
                .get("ProcessoRetornaTermoAceiteNovo", urlFinal, requestParams)

            val responseType = ProcessoConfiguracao.mapper.typeFactory.constructParametricType(
                RetornoSemListaGenericWS::class.java,
                TermoUsoAceiteTO::class.java,
                CriticaMensageriaTO::class.java
            )
            retornoTermoAceiteNovo = ProcessoConfiguracao.mapper.readValue(json, responseType)
        } catch (e: IOException) {
            LogHelper.log(e)
            return false
        }
        return true
    }

    override fun onPostExecute(bRet: Boolean?) {
        fragmentManager.beginTransaction().apply {
            val dialogCarregando = fragmentManager.findFragmentByTag("DialogCarregando")
            // The transaction is committed only when a dialog is found; otherwise it is left
            // unused.
            dialogCarregando?.let { remove(dialogCarregando).commitAllowingStateLoss() }
        }
        if (bRet == true) {
            if (retornoTermoAceiteNovo != null && retornoTermoAceiteNovo!!.status) {
                // With status true but null data, the listener receives null.
                onPostExecuteFinished.doSomething(retornoTermoAceiteNovo?.data)
            } else {
                // A decoded reply with status false gets the same null as a failed request, so the
                // listener cannot tell the two apart.
                onPostExecuteFinished.doSomething(null)
            }
        } else {
            onPostExecuteFinished.doSomething(null)
        }
    }
}
