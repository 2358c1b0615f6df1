/*
 * Declares a Retrofit interface with two GET endpoints for the dashboard; each method sends its
 * map entries as URL query parameters and returns an unexecuted Call that the caller must execute
 * or enqueue.
 */
package br.com.lannevio.dashboard.service

import br.com.lannevio.boleto.BoletoTO
import br.com.lannevio.dashboard.model.Coparticipacao
import br.com.lannevio.to.CriticaTO
import br.com.lannevio.util.RetornoListaComCriticaGenericWS
import br.com.lannevio.util.RetornoSemListaGenericaCriticaWS
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface DashboardServices {
    @GET("Coparticipacao")
    fun getCoparticipacao(@QueryMap parameters: Map<String, String>)
            : Call<RetornoSemListaGenericaCriticaWS<Coparticipacao, CriticaTO>>

    /**
     * This endpoint's response carries a list of boletos along with critiques.
     */
    @GET("Faturas/getFaturas")
    fun getfaturas(@QueryMap parameters: Map<String, String>)
            : Call<RetornoListaComCriticaGenericWS<BoletoTO, CriticaTO>>
}
