/*
 * Holds one Autorizacao record as Gson decodes it from JSON, each property bound to its JSON key
 * through a SerializedName placed on the backing field, which is where Gson looks. Its anexos and
 * procedimentos come from nested JSON arrays. The class is Serializable, so Java serialization of
 * a record also writes these lists, and that only works if every element type is Serializable too.
 */
package br.com.lannevio.cassi.autorizacao.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Every property except the two lists is a nullable String, so a key that is null or absent leaves
 * it null. The lists use the concrete ArrayList type, which is itself Serializable.
 */
data class Autorizacao(
    @field:SerializedName("anexos") val anexos: ArrayList<AutorizacaoAnexos>,
    @field:SerializedName("contestacao") val contestacao: String?,
    @field:SerializedName("contratante") val contratante: String?,
    @field:SerializedName("corWeb") val corWeb: String?,
    @field:SerializedName("cpf") val cpf: String?,
    @field:SerializedName("dataAutorizacao") val dataAutorizacao: String?,
    @field:SerializedName("dataNascimentoBeneficiario") val dataNascimentoBeneficiario: String?,
    @field:SerializedName("dataValidadeAutorizacao") val dataValidadeAutorizacao: String?,
    @field:SerializedName("handleAutorizacao") val handleAutorizacao: String?,
    @field:SerializedName("localAtendimento") val localAtendimento: String?,
    @field:SerializedName("cidade") val cidade: String?,
    @field:SerializedName("localExecucao") val localExecucao: String?,
    @field:SerializedName("nomeBeneficiario") val nomeBeneficiario: String?,
    @field:SerializedName("numeroAutorizacao") val numeroAutorizacao: String?,
    @field:SerializedName("numeroGuiaSolicitacao") val numeroGuiaSolicitacao: String?,
    @field:SerializedName("pcmso") val pcmso: String?,
    @field:SerializedName("prazoAtendimento") val prazoAtendimento: String?,
    @field:SerializedName("solicitante") val solicitante: String?,
    @field:SerializedName("status") val status: String?,
    @field:SerializedName("tipoGuia") val tipoGuia: String?,
    @field:SerializedName("procedimentos") val procedimentos: ArrayList<Procedimento>,
) : Serializable {
    // These are static const Strings, inlined where they are used; both Gson and Java
    // serialization skip static fields, so they never appear in a record's data.
    companion object {
        const val PARAM = "autorizacaoParam"
        const val TITLE_PARAM = "titleParam"
    }
}
