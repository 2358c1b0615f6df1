/*
 * Fetches the latest valid terms of use for the platform and passes them to the listener, or
 * passes null on any failure. onPreExecute adds a loading dialog only when fm is non-null and no
 * dialog with the tag exists yet. onPostExecute removes the dialog and calls doSomething once on
 * either branch. The decoded reply is kept in retornoUltimoTermoValido between the background step
 * and the main-thread step.
 */
package br.com.lannevio.lgpd

import android.content.Context
import android.os.AsyncTask

import androidx.fragment.app.FragmentManager

import br.com.lannevio.androidlib.widget.DialogCarregando
import br.com.lannevio.configuracao.ProcessoConfiguracao
import br.com.lannevio.login.UltimoTermoUsoTO
import br.com.lannevio.to.CriticaMensageriaTO
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LogHelper
import br.com.lannevio.util.RequestHelper
import br.com.lannevio.util.RetornoSemListaGenericWS

import java.io.IOException
import java.util.HashMap

class ProcessoRetornaUltimoTermoValido(
    private val context: Context,
    private val fm: FragmentManager?,
    private var onPostExecuteFinished: OnPostExecuteFinished,
    private val fecharDialog: Boolean = true
) : AsyncTask<Void, Void?, Boolean>() {

    private val customizacaoCliente = CustomizacaoCliente(context)

    /**
     * The field stays null when the request or the decoding throws IOException.
     */
    private var retornoUltimoTermoValido: RetornoSemListaGenericWS<UltimoTermoUsoTO?, CriticaMensageriaTO>? =
        null

    interface OnPostExecuteFinished {
        fun doSomething(ultimoTermoUsoTO: UltimoTermoUsoTO?)
    }

    override fun onPreExecute() {
        super.onPreExecute()
        if (fm != null) {
            if (fm.findFragmentByTag("DialogCarregando") == null) {
                val fragment = (DialogCarregando())

                fm.beginTransaction().add(fragment, "DialogCarregando")
                    .commitAllowingStateLoss()
            }
        }
    }

    override fun doInBackground(vararg params: Void?): Boolean {
        try {
            val requestParams: MutableMap<String, String> = HashMap()
            // The endpoint name is appended to urlLanneVioLgpd with no separator added.
            val urlFinal =
                customizacaoCliente.urlLanneVioLgpd + "retornaUltimaTermoValido"

            requestParams["id_plataforma"] = "1"

            val json = RequestHelper(context)
                .get("ProcessoRetornaUltimoTermoValido", urlFinal, requestParams)

            val responseType = ProcessoConfiguracao.mapper.typeFactory.constructParametricType(
                RetornoSemListaGenericWS::class.java,
                UltimoTermoUsoTO::class.java,
                CriticaMensageriaTO::class.java
            )
            retornoUltimoTermoValido = ProcessoConfiguracao.mapper.readValue(json, responseType)
        } catch (e: IOException) {
            LogHelper.log(e)
            return false
        }
        return true
    }

    override fun onPostExecute(retorno: Boolean?) {
        if (fecharDialog) {
            val dialogCarregando =
                fm?.findFragmentByTag("DialogCarregando")

            dialogCarregando?.let {
                fm?.beginTransaction()?.remove(dialogCarregando)?.commitAllowingStateLoss()
            }
        }
        // Success needs all four: doInBackground returned true, a response was decoded, its
        // status is true, and it carries data.
        if (retorno == true && retornoUltimoTermoValido != null && retornoUltimoTermoValido!!.status &&
            retornoUltimoTermoValido!!.data != null
        ) {
            // Null data goes to the failure branch, so the listener is always called.
            onPostExecuteFinished.doSomething(retornoUltimoTermoValido?.data)
        } else {
            // This runs whatever fecharDialog says, so a failed lookup does not leave the dialog
            // up. Removals are committed without waiting, so with fecharDialog true the fragment
            // may still be found here and removed a second time.
            fm?.findFragmentByTag("DialogCarregando")?.let {
                fm?.beginTransaction()?.remove(it)?.commitAllowingStateLoss()
            }

            onPostExecuteFinished.doSomething(null)
        }
    }
}
