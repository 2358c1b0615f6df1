/*
 * Downloads the front and back card PDFs of each active beneficiary and caches them as Base64
 * strings in the default SharedPreferences. Each side is two chained asynchronous calls. getUrl
 * returns data.urlPdf, downloadFileWithDynamicUrlSync fetches that URL, and the body is encoded
 * and saved under the side plus the matrícula. Failure callbacks are empty, so errors end a chain
 * silently. The service's base URL comes from the configurator parameter "url_backendcassi", with
 * a fixed fallback.
 */
package br.com.lannevio.carteirinha.zoomcarteirinha.data

import android.app.Activity
import android.util.Base64

import androidx.preference.PreferenceManager

import br.com.lannevio.Application
import br.com.lannevio.carteirinha.zoomcarteirinha.model.ResponseBeneficiario
import br.com.lannevio.carteirinha.zoomcarteirinha.service.ZoomCarterinhaService
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.ServiceBase
import br.com.lannevio.util.extension.enqueue

import java.io.IOException

import okhttp3.ResponseBody

class SalvarCarterinhaZoom(
    val activity: Activity,
    val customizacaoCliente: CustomizacaoCliente
) {

    private val URL_BACKENDCASSI = "url_backendcassi"
    private val ZOOM_FRENTE = "frente"
    private val ZOOM_VERSO = "verso"


    /**
     * Built when the instance is constructed, so the base URL is read once per
     * SalvarCarterinhaZoom.
     */
    val service: ZoomCarterinhaService = ServiceBase.instance(
        Application.getAppContext(),
        customizacaoCliente.getParametroConfigurador(URL_BACKENDCASSI) ?: "https://backend.example/",
        ZoomCarterinhaService::class.java
    ) as ZoomCarterinhaService

    fun obterUrlPasandoBeneficiariosFreteVerso() {
        val beneficiarios = GrupoFamiliaDAO(activity).findAtivo()
        // Each beneficiary yields two requests; matrícula "123" gives keys "frente123" and
        // "verso123". idOperadora must be non-null and numeric, or !!/parseInt throws and stops
        // the loop.
        for (beneficiario in beneficiarios) {
            val idOperadora = customizacaoCliente.idOperadora
            getUrlArquivo(
                chave = ZOOM_FRENTE + beneficiario.matricula,
                responseBeneficiario = ResponseBeneficiario(
                    idOperadoraBackendCassi = Integer.parseInt(idOperadora!!),
                    loginTO = beneficiario.loginTO,
                    lado = ZOOM_FRENTE,
                    nicknameBackendCassi = beneficiario.nickname
                )
            )
            getUrlArquivo(
                chave = ZOOM_VERSO + beneficiario.matricula,
                responseBeneficiario = ResponseBeneficiario(
                    idOperadoraBackendCassi = Integer.parseInt(idOperadora),
                    loginTO = beneficiario.loginTO,
                    lado = ZOOM_VERSO,
                    nicknameBackendCassi = beneficiario.nickname
                )
            )
        }
    }

    private fun getUrlArquivo(chave: String, responseBeneficiario: ResponseBeneficiario) {
        enqueue(
            service.getUrl(responseBeneficiario),
            {
                // Only a successful response with a body goes on to the download step.
                if (it.isSuccessful && it.body() != null) {
                    val ws = it.body()
                    getArquivo(chave, ws?.data?.urlPdf.toString())
                }
            },
            {

            })
    }

    private fun getArquivo(chave: String, urlArquivo: String) {
        enqueue(
            service.downloadFileWithDynamicUrlSync(urlArquivo),
            {
                if (it.isSuccessful && it.body() != null) {
                    salvarBase64Preferences(chave,it.body())
                }
            },
            {

            })
    }

    private fun salvarBase64Preferences(chave: String, arquivo: ResponseBody?) {
        if (arquivo != null) {
            // bytes() loads the whole PDF into memory before encoding.
            val base64String: String = Base64.encodeToString(arquivo.bytes(), Base64.DEFAULT)
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
            val edit = sharedPreferences.edit()
            try {
                edit.putString(chave, base64String)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // apply() saves asynchronously, and a later download under the same key overwrites the
            // earlier one.
            edit.apply()
        }
    }

}
