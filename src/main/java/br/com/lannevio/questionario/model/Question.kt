/*
 * Gson model of one question, with its title, instructions, answer type, required flag and
 * nullable option list. questionId is the only non-nullable field.
 */
package br.com.lannevio.questionario.model

import com.google.gson.annotations.SerializedName

data class Question(
    @SerializedName("idQuestao")
    val questionId: Int,
    @SerializedName("ordemQuestao")
    val orderQuestion: Int?,
    @SerializedName("tituloQuestao")
    val questionTitle: String?,
    @SerializedName("descricaoInstrucao")
    val instructionDescription: String?,
    @SerializedName("tipoResposta")
    val responseType: Int?,
    @SerializedName("descricaoTipoResposta")
    val responseDescription: String?,
    @SerializedName("inPreenhimentoObrigatorio")
    val requiredFill: Boolean?,
    @SerializedName("opcoes")
    val opcoes: List<Option>?
)
