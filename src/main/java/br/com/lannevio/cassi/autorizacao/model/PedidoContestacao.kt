/*
 * Wraps a contest request under the JSON key pedidoContestacao for Gson.
 */
package br.com.lannevio.cassi.autorizacao.model

import com.google.gson.annotations.SerializedName

data class PedidoContestacao(
    @SerializedName("pedidoContestacao") val pedidoContestacao: PedidoContestacaoObjeto?
)
