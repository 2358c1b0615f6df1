/*
 * Retrofit contract for the summary card endpoint, built by CarterinhaDashboard with a
 * configurable base URL.
 */
package br.com.lannevio.carterinhadashboard

import br.com.lannevio.to.CriticaMensageriaTO
import br.com.lannevio.util.RetornoSemListaGenericWS
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface IServiceCarterinha {
    /**
     * The response wraps card data with CriticaMensageriaTO in RetornoSemListaGenericWS.
     */
    @Headers("Content-Type: application/json")
    @POST("Carteirinha/gerarCarteirinhaResumida")
    fun getUrl(@Body handleBeneficiario: HandleBeneficiario): Call<RetornoSemListaGenericWS<CarterinhaDashborad, CriticaMensageriaTO>>
}
