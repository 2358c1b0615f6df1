/*
 * Holds one event of an authorization guide as read from JSON by Gson, with each property filled
 * from the key named in its SerializedName annotation. Alongside the server data it keeps three
 * body fields that can be changed after parsing: a selection flag, a contest justification and a
 * quantity to contest.
 */
package br.com.lannevio.cassi.autorizacao.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every constructor property is nullable, and a key missing from the JSON leaves its property
 * null. The generated equals, hashCode and copy use only these constructor properties, so the body
 * fields below are ignored when two events are compared.
 */
data class GuiaDetalheEvento (
        @SerializedName("anexoOme") val anexoOme: String?, // anexoOme
        @SerializedName("anexoProrrogacao") val anexoProrrogacao: String?, // anexoProrrogacao
        @SerializedName("anexoQuimico") val anexoQuimico: String?, //anexoQuimico
        @SerializedName("anexoRadio") val anexoRadio: String?, // anexoRadio
        @SerializedName("autorizacao") val autorizacao: String?, // autorizacao
        @SerializedName("podeContestar") val contestacao: Boolean?, //podeContestar
        @SerializedName("corWeb") val corWeb: String?,
        @SerializedName("dataAutorizacao") val dataAutorizacao: String?, //dataAutorizacao
        @SerializedName("dataSolicitacao") val dataSolicitacao: String?, //dataSolicitacao
        @SerializedName("descricaoAutorizacao") var descricaoAutorizacao: String?, //descricaoAutorizacao
        @SerializedName("descricaoGrau") val descricaoGrau: String?, //descricaoGrau
        @SerializedName("estrutura") val estrutura: String?, // estrutura
        @SerializedName("handleAutorizacao") val handleAutorizacao: String?, //handleAutorizacao
        @SerializedName("handleBeneficiario") val handleBeneficiario: String?, //handleBeneficiario
        @SerializedName("handlePrestador") val handlePrestador: String?, // handle Prestador
        @SerializedName("nivelAutorizacao") val nivelAutorizacao: String?, //nivelAutorizacao
        @SerializedName("nomePrestador") val nomePrestador: String?, // nome Prestador
        @SerializedName("numeroAutorizacao") val numeroAutorizacao: String?, // numeroAutorizacao
        @SerializedName("numeroGuiaPrestador") val numeroGuiaPrestador : String?, // Numero Guia no Prestador
        @SerializedName("prazoAtendimento") val prazoAtendimento: String?, //prazoAtendimento
        @SerializedName("quantidadeAutorizada") val quantidadeAutorizada: String?, //quantidadeAutorizada
        @SerializedName("quantidadeSolicitada") var quantidadeSolicitada: String?, //quantidadeSolicitada
        @SerializedName("quantidadeContestada") val quantidadeContestada: String?, //quantidadeContestada
        @SerializedName("status") val status: String?, //status
        @SerializedName("tipoAnexo") val tipoAnexo: String?, // tipoAnexo
        @SerializedName("handleEventoSolicitado") val handleEventoSolicitado: String? // handleEventoSolicitado

): Serializable {
    // Not part of equals or copy, so a copied event starts unchecked again.
    var checked: Boolean = false
    // Starts empty rather than null, so code can read or append to it without a null check.
    var justificativaContestacao = ""
    // Starts at one rather than zero.
    var quantidadeContestar = 1

    // Gives true only when podeContestar arrived as true. A null or false value gives false.
    val isContestar: Boolean get() = contestacao == true
}
