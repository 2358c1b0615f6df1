/*
 * Holds one authorization guide detail as parsed by Gson from JSON, with every response field
 * nullable, plus client-side state for contesting it. The constructor properties carry server data
 * under the JSON keys named in SerializedName, while the body properties hold selection,
 * justification and quantity set locally. Being Serializable lets the whole object pass through
 * Java serialization.
 */
package br.com.lannevio.cassi.autorizacao.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The JSON key podeContestar lands in the property contestacao, which isContestar reads.
 */
data class GuiaDetalhePrincipal(
    @SerializedName("anexoOme") val anexoOme: String?,
    @SerializedName("anexoProrrogacao") val anexoProrrogacao: String?,
    @SerializedName("anexoQuimico") val anexoQuimico: String?,
    @SerializedName("anexoRadio") val anexoRadio: String?,
    @SerializedName("autorizacao") val autorizacao: String?,
    @SerializedName("podeContestar") val contestacao: Boolean?,
    @SerializedName("corWeb") val corWeb: String?,
    @SerializedName("dataAutorizacao") val dataAutorizacao: String?,
    @SerializedName("dataSolicitacao") val dataSolicitacao: String?,
    @SerializedName("descricaoAutorizacao") var descricaoAutorizacao: String?,
    @SerializedName("descricaoGrau") val descricaoGrau: String?,
    @SerializedName("estrutura") val estrutura: String?,
    @SerializedName("handleAutorizacao") val handleAutorizacao: String?,
    @SerializedName("handleBeneficiario") val handleBeneficiario: String?,
    @SerializedName("handlePrestador") val handlePrestador: String?,
    @SerializedName("nivelAutorizacao") val nivelAutorizacao: String?,
    @SerializedName("nomePrestador") val nomePrestador: String?,
    @SerializedName("numeroAutorizacao") val numeroAutorizacao: String?,
    @SerializedName("numeroGuiaPrestador") val numeroGuiaPrestador: String?,
    @SerializedName("prazoAtendimento") val prazoAtendimento: String?,
    @SerializedName("quantidadeAutorizada") val quantidadeAutorizada: String?,
    @SerializedName("quantidadeSolicitada") var quantidadeSolicitada: String?,
    @SerializedName("quantidadeContestada") val quantidadeContestada: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("tipoAnexo") val tipoAnexo: String?,
    @SerializedName("handleEventoSolicitado") val handleEventoSolicitado: String?
) : Serializable {

    // Body properties sit outside the primary constructor, so the data class's equals, hashCode,
    // copy and toString ignore them.
    var checked: Boolean = false
    var justificativaContestacao: String = ""
    var quantidadeContestar: Int = 1

    // Treats a null contestacao like false, so only an explicit true allows contesting.
    val isContestar: Boolean
        get() = contestacao == true
}
