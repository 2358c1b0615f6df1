/*
 * Holds a single nullable string read from x_id_sistema_interno.
 */
package br.com.lannevio.questionario.model

import com.google.gson.annotations.SerializedName

data class ResponseObterPerquisa(
    @SerializedName("x_id_sistema_interno")
    val xIdSistemaInterno: String?

)
