/*
 * Gson model for the reply to a contest request: a success flag, a PDF link, the contested events
 * and a protocol, all nullable.
 */
package br.com.lannevio.cassi.autorizacao.model

import com.google.gson.annotations.SerializedName

data class PedidoContestacaoObjeto(
    @SerializedName("success")
    val success: Boolean?,
    @SerializedName("pdf_url")
    val pdfUrl: String?,
    @SerializedName("eventos")
    val eventos: List<EventosContestacaoObjeto>?,
    @SerializedName("protocolo")
    val protocolo: String?
)
