/*
 * Gson model of the summary card data; the dashboard caches carteirinhamatricula and
 * carteirinhaPdfBase64 from it.
 */
package br.com.lannevio.carterinhadashboard

import com.google.gson.annotations.SerializedName

data class CarterinhaDashborad(
        @SerializedName("carteirinhamatricula")
        val carteirinhamatricula: String?,

        @SerializedName("carteirinhaPdfUrl")
        val carteirinhaPdfUrl: String?,

        @SerializedName("carteirinhaPdfBase64")
        val carteirinhaPdfBase64: String?)
