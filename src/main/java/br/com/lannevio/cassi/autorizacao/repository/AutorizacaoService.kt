/*
 * Retrofit endpoint declarations for authorizations. Each returns a Deferred, which the repository
 * awaits to get the wrapped reply with its CriticaTO list.
 */
package br.com.lannevio.cassi.autorizacao.repository

import br.com.lannevio.cassi.autorizacao.model.Autorizacao
import br.com.lannevio.cassi.autorizacao.model.AutorizacaoDetalhe
import br.com.lannevio.cassi.autorizacao.model.PedidoContestacao
import br.com.lannevio.to.CriticaTO
import br.com.lannevio.util.RetornoListaComCriticaGenericWS
import br.com.lannevio.util.RetornoSemListaGenericWS

import kotlinx.coroutines.Deferred

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AutorizacaoService {

    @GET("autorizacao")
    fun getAutorizacaoAsync(@Query("handleautorizacao") handleautorizacao: String):
            Deferred<RetornoListaComCriticaGenericWS<Autorizacao, CriticaTO>>

    /**
     * Retrofit leaves a query parameter out of the URL when its value is null, so either date
     * bound may be omitted.
     */
    @GET("listarAutorizacoes")
    fun getAutorizacoesAsync(@Query("titularresponsavel") titularResponsavel: String,
                             @Query("datainiciosolicitacao") dataInicio: String?,
                             @Query("datafimsolicitacao") dataFim: String?):
            Deferred<RetornoListaComCriticaGenericWS<Autorizacao, CriticaTO>>

    @GET("listarDetalhes")
    fun getAutorizacoesDetalhesAsync(@Query("handleautorizacao") handleautorizacao: String):
            Deferred<RetornoSemListaGenericWS<AutorizacaoDetalhe, CriticaTO>>

    /**
     * The body arrives already built, so the caller chooses its encoding and parts; the repository
     * sends multipart form data.
     */
    @POST("contestar")
    fun postContestarAsync(@Body requestBody: RequestBody): Deferred<RetornoListaComCriticaGenericWS<PedidoContestacao, CriticaTO>>
}
