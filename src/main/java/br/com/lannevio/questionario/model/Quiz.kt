/*
 * Gson model of a whole survey: its ids, title, description, image, a preenchida flag and its
 * nullable list of questions. Every field is nullable.
 */
package br.com.lannevio.questionario.model

import com.google.gson.annotations.SerializedName

data class Quiz(
    @SerializedName("idPesquisa")
    val searchId: Int?,
    @SerializedName("idPublicacaoPesquisa")
    val publicationId: Int?,
    @SerializedName("tituloPesquisa")
    val title: String?,
    @SerializedName("descricaoPesquisa")
    val description: String?,
    @SerializedName("questoes")
    val questions: List<Question>?,
    @SerializedName("preenchida")
    val preenchida: Boolean?,
    @SerializedName("imagemPesquisa")
    val imagemPesquisa: String?

)
