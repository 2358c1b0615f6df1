/*
 * Declares a Retrofit endpoint that fetches the extra-step configuration for an application and
 * operator pair.
 */
package br.com.lannevio.reembolsocms.etapaextra.service

import br.com.lannevio.reembolsocms.etapaextra.model.EtapaExtra
import br.com.lannevio.util.RetornoListaComCriticaWS
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface EtapaExtraService {
    /**
     * Both ids go out as query parameters, and the reply wraps a list of EtapaExtra.
     */
    @GET("configuracao/etapaExtra")
    fun getEtapaExtra(
        @Query("id_aplicacao") idAplicacao: String,
        @Query("id_operadora") idOperadora: String
    ): Call<RetornoListaComCriticaWS<EtapaExtra>>
}
