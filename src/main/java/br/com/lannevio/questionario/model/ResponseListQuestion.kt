/*
 * Wraps the nullable list read from the JSON key respostas.
 */
package br.com.lannevio.questionario.model

import com.google.gson.annotations.SerializedName

data class ResponseListQuestion(
    @SerializedName("respostas")
    val listQuestion: ArrayList<ResponseQuestion>?
)
