/*
 * Asks the server for the LGPD PDF's address, downloads the first listed file into the app's
 * external files directory with AQuery, then opens it. The request and decoding run in
 * doInBackground, but the download finishes later in the AjaxCallback, which removes the loading
 * dialog and opens the file. The callback is kept in a field so that onCancelled can abort a
 * download still in progress.
 */
package br.com.lannevio.lgpd

import android.app.Activity
import android.os.AsyncTask

import androidx.appcompat.app.AppCompatActivity

import br.com.lannevio.FragmentExtended
import br.com.lannevio.configuracao.ProcessoConfiguracao
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LogHelper
import br.com.lannevio.util.RequestHelper
import br.com.lannevio.util.RetornoListaComCriticaWS

import com.RNFetchBlob.R
import com.androidquery.AQuery
import com.androidquery.callback.AjaxCallback
import com.androidquery.callback.AjaxStatus

import java.io.File
import java.util.Date
import java.util.HashMap

class ProcessoDownloadLgpdPdf(private val activity: Activity) : AsyncTask<Void, String, Boolean>() {

    private val customizacaoCliente = CustomizacaoCliente(activity)

    private var callback: AjaxCallback<File>? = null

    private lateinit var retornoUrlDownload: RetornoListaComCriticaWS<DownloadLgpdPdfTO>

    override fun doInBackground(vararg params: Void): Boolean? {
        try {
            if (FragmentExtended.isOnline(activity)) {
                val aq = AQuery(activity)
                // The millisecond timestamp in the name gives each download its own file, so a
                // repeated download does not overwrite an earlier one.
                val target = File(
                    activity.getExternalFilesDir(null),
                    activity.getString(R.string.app_name) + "_PDF_LGPD_" + Date().time + ".pdf"
                )
                val urlFinal = customizacaoCliente.urlLanneVioLgpd + "pdf"
                val requestParams: MutableMap<String, String> = HashMap()
                requestParams["id_plataforma"] = "1"
                val json = RequestHelper(activity).get("ProcessoDownloadLgpdPdf", urlFinal, requestParams)

                val responseType = ProcessoConfiguracao.mapper.typeFactory.constructParametricType(
                    RetornoListaComCriticaWS::class.java,
                    DownloadLgpdPdfTO::class.java
                )
                val urlPdf: RetornoListaComCriticaWS<DownloadLgpdPdfTO> =
                    ProcessoConfiguracao.mapper.readValue(json, responseType)
                callback = object : AjaxCallback<File>() {
                    override fun callback(url: String, file: File?, status: AjaxStatus) {
                        // A cancelled task neither closes the dialog nor opens the file, even if
                        // the download still completes.
                        if (!isCancelled) {
                            closeDialogCarregando()
                            // A null file means the download produced nothing, so nothing is
                            // opened.
                            file?.apply { FragmentExtended.abrirPdf(activity, target) }
                        }
                    }
                }
                // When status is false or data is empty, no download starts, yet the task still
                // returns true.
                if (urlPdf.status) {
                    if (urlPdf.data.isNotEmpty()) {
                        aq.download(urlPdf.data[0].url, target, callback)
                    }
                }
            } else {
                // When offline, only a toast is shown and the task returns true.
                FragmentExtended.toastResource(activity, com.bradebex.cassi.R.string.popup_retry_message)
            }
        } catch (e: Exception) {
            LogHelper.log(e)
            return false
        }

        return true
    }

    override fun onCancelled() {
        super.onCancelled()
        callback?.abort()
    }

    private fun closeDialogCarregando() {
        val fm = (activity as? AppCompatActivity)?.supportFragmentManager
        val fragment = fm?.findFragmentByTag("DialogCarregando")

        // Nothing happens when the activity is not an AppCompatActivity or when no fragment with
        // the tag exists.
        fragment?.let { fm?.beginTransaction()?.remove(it)?.commit() }
    }
}
