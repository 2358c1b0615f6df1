/*
 * Gson fills three nullable strings from the JSON keys token_paciente, error_msg and error; keys
 * missing from the JSON stay null.
 */
package br.com.lannevio.psicologiaviva.model

import com.google.gson.annotations.SerializedName

data class MenorIdade(
    @SerializedName("token_paciente") val url: String?,
    @SerializedName("error_msg") val errorMsg: String?,
    @SerializedName("error") val error: String?
)
