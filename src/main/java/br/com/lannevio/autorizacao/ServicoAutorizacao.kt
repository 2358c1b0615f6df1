package br.com.lannevio.autorizacao

import java.io.Serializable

/**
 * Serviço (procedimento) de uma autorização, marcado ou não na lista de AutorizacaoAdapter.
 */
data class ServicoAutorizacao(
    val dsProcedimento: String? = null,
    val codProcedimento: String? = null,
    val qtSolicitada: String? = null,
    val qtAutorizada: String? = null,
    var isChecked: Boolean = false
) : Serializable
