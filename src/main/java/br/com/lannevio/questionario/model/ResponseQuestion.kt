/*
 * Holds one submitted answer as a Gson-mapped record. @SerializedName fixes each JSON key, so
 * renaming a Kotlin property leaves the wire format unchanged.
 */
package br.com.lannevio.questionario.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is a nullable var, so Gson can leave absent keys null and callers can fill fields
 * later.
 */
data class ResponseQuestion(
        @SerializedName("idOpcaoResposta")
        var idOpcaoResposta: Int?,
        @SerializedName("idQuestao")
        var idQuestao: Int?,
        @SerializedName("valorResposta")
        var valorResposta: String?,
        @SerializedName("idEspecializacaoUsuario")
        var idEspecializacaoUsuario: Int?,
        @SerializedName("idPublicacaoPesquisa")
        var idPublicacaoPesquisa: Int?,
        @SerializedName("textoJustificativa")
        var textoJustificativa: String?,
        @SerializedName("loginUsuario")
        var loginUsuario: String?
)
