/*
 * Suspend-based contract for authorization calls, which hides the Retrofit service and its
 * Deferred results behind plain return values.
 */
package br.com.lannevio.cassi.autorizacao.repository.http

import br.com.lannevio.cassi.autorizacao.model.Autorizacao
import br.com.lannevio.cassi.autorizacao.model.AutorizacaoDetalhe
import br.com.lannevio.cassi.autorizacao.model.PedidoContestacao
import br.com.lannevio.to.CriticaTO
import br.com.lannevio.util.RetornoListaComCriticaGenericWS
import br.com.lannevio.util.RetornoSemListaGenericWS

interface AutorizacaoRepository {
    /**
     * The map supplies the optional date bounds by key.
     */
    suspend fun getAutorizacoes(params: Map<String, String>):
            RetornoListaComCriticaGenericWS<Autorizacao, CriticaTO>

    suspend fun getAutorizacao(param: String):
            RetornoListaComCriticaGenericWS<Autorizacao, CriticaTO>

    suspend fun getAutorizacoesDetalhes(param: String):
            RetornoSemListaGenericWS<AutorizacaoDetalhe, CriticaTO>

    /**
     * listGuiaContestar is typed Any; AutorizacaoRepositoryImpl turns only GuiaDetalhePrincipal
     * and GuiaDetalheEvento items into form parts.
     */
    suspend fun postContestar(email: String,
                              cpf: String,
                              observacao: String,
                              idGuia: String,
                              idAutorizacao: String,
                              listGuiaContestar: List<Any>):
            RetornoListaComCriticaGenericWS<PedidoContestacao, CriticaTO>
}
