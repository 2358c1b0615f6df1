/*
 * Request body carrying the logged member's internal system id as handleBeneficiario.
 */
package br.com.lannevio.carterinhadashboard

import com.google.gson.annotations.SerializedName

data class HandleBeneficiario(
        @SerializedName("handleBeneficiario")
        val handleBeneficiario: String?
)
