/*
 * Declares the Retrofit GET call that asks for the latest version details, sending platform,
 * Android release and app version as query parameters.
 */
package br.com.lannevio.atualizacao.service

import br.com.lannevio.atualizacao.model.Dados
import br.com.lannevio.util.RetornoSemListaGenericaCriticaWS
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface IAtualizacaoService {

    @GET("getLastVersion")
    fun saveResponse(@Query("plataform") plataform: String, @Query("versionAndroid") versionAndroid: String, @Query("app_version") versionApp: String): Call<RetornoSemListaGenericaCriticaWS<Dados, String>>

}
