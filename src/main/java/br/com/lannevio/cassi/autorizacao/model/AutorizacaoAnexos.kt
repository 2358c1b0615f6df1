/*
 * Holds one attachment entry of an Autorizacao, decoded by Gson and Serializable. The state Int
 * has no SerializedName, so Gson reads it from the JSON key "state".
 */
package br.com.lannevio.cassi.autorizacao.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * tipoAnexos is read from the key tipoAnexo. state is the only var, so it can change after
 * decoding, and it counts in equals and hashCode.
 */
data class AutorizacaoAnexos(

    @field:SerializedName("autorizacao") val autorizacao: String?,
    @field:SerializedName("corWeb") val corWeb: String?,
    @field:SerializedName("dataSolicitacao") val dataSolicitacao: String?,
    @field:SerializedName("handleAnexo") val handleAnexo: String?,
    @field:SerializedName("numeroGuiaPrestador") val numeroGuiaPrestador: String?,
    @field:SerializedName("prazoAtendimento") val prazoAtendimento: String?,
    @field:SerializedName("status") val status: String?,
    @field:SerializedName("tipoAnexo") val tipoAnexos: String?,

    var state: Int,
) : Serializable {
    companion object {
        const val ITEM_GUIDE = 1
    }
}
