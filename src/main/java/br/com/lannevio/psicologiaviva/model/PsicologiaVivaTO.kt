/*
 * Gson payload with one nullable url string, read from the JSON key url.
 */
package br.com.lannevio.psicologiaviva.model

import com.google.gson.annotations.SerializedName

data class PsicologiaVivaTO(
    @SerializedName("url") val url: String?
)
