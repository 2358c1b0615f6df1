/*
 * Gson model of one answer option. The annotations map Portuguese JSON keys, and only optinId is
 * non-nullable.
 */
package br.com.lannevio.questionario.model

import com.google.gson.annotations.SerializedName

data class Option(
    @SerializedName("idOpcao")
    val optinId: Int,
    @SerializedName("FidQuestao")
    val QuestionFid: Int?,
    @SerializedName("orden")
    val order: Int?,
    @SerializedName("descricaoOpcao")
    val optionDescription: String?,
    @SerializedName("mensagemOpcao")
    val mensagemOpcao: String?

)
