/*
 * Gson-mapped result for one contested event: requested event handle, contested quantity, return
 * code and message, all nullable strings, so absent JSON fields read as null.
 */
package br.com.lannevio.cassi.autorizacao.model

import com.google.gson.annotations.SerializedName

data class EventosContestacaoObjeto(

    @SerializedName(value = "handleeventosolicitado")
    val handleeventosolicitado: String?,

    @SerializedName(value = "quantidadecontestada")
    val quantidadecontestada: String?,

    @SerializedName(value = "codigoretorno")
    val codigoretorno: String?,

    @SerializedName(value = "mensagemretorno")
    val mensagemretorno: String?

)
