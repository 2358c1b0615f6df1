/*
 * Retrofit interface with two calls. The first posts beneficiary data and returns a generic
 * wrapper holding the pdf field. The second fetches raw bytes from any address.
 */
package br.com.lannevio.carteirinha.zoomcarteirinha.service

import br.com.lannevio.carteirinha.zoomcarteirinha.model.ResponseBeneficiario
import br.com.lannevio.carteirinha.zoomcarteirinha.model.ResponseUrl
import br.com.lannevio.to.CriticaTO
import br.com.lannevio.util.RetornoSemListaGenericWS
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface ZoomCarterinhaService {

    @Headers("Content-Type: application/json")
    @POST("Carteirinha/gerarPDFCarteirinha")
    fun getUrl(@Body responseBeneficiario: ResponseBeneficiario): Call<RetornoSemListaGenericWS<ResponseUrl, CriticaTO>>

    @GET
    fun downloadFileWithDynamicUrlSync(@Url fileUrl: String): Call<ResponseBody>
}
