/*
 * Declares a Retrofit POST that sends one answer as a JSON body and returns a call whose wrapped
 * response carries String data.
 */
package br.com.lannevio.login.boletimdigital.service

import br.com.lannevio.login.boletimdigital.model.ResponseBoletimDigital
import br.com.lannevio.util.RetornoSemListaGenericaCriticaWS
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface BoletimDigitalService {

    /**
     * The path is relative, so the base URL comes from whatever builds this interface.
     */
    @POST("Boletim/salvarRespostaBoletim")
    @Headers("Content-Type: application/json")
    fun saveResponse(@Body requestBoletimDigital: ResponseBoletimDigital): Call<RetornoSemListaGenericaCriticaWS<String, String>>
}
