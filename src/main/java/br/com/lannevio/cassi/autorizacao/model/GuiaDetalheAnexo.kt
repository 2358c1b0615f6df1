/*
 * Gson-mapped guide attachment holding its handle and nullable event list; Serializable, so it can
 * travel inside AutorizacaoDetalhe.
 */
package br.com.lannevio.cassi.autorizacao.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GuiaDetalheAnexo(
    @SerializedName(value = "handleAnexo") val handleAnexo: String?,
    @SerializedName(value = "eventos") val eventos: List<GuiaDetalheEvento>?
):Serializable{
    companion object{

        const val ITEM_EVENT_GUIDE = 2

    }
}
