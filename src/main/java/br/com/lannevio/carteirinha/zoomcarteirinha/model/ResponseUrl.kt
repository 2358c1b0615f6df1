/*
 * Gson response payload whose only field reads the JSON key pdf.
 */
package br.com.lannevio.carteirinha.zoomcarteirinha.model

import com.google.gson.annotations.SerializedName

data class ResponseUrl(

    @SerializedName("pdf")
    val urlPdf: String?,
)
