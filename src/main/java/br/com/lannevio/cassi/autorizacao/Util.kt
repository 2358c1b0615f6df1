/*
 * Holds three fixed condition texts as companion constants, readable without creating a Util
 * instance.
 */
package br.com.lannevio.cassi.autorizacao

class Util {
    companion object {
        val CONDICAO_PRAZO = "Em análise"
        val CONDICAO_AGUARDANDO_JUSTIFICATIVA_TECNICA = "Aguardando justificativa técnica do solicitante"
        val CONDICAO_AGUARDANDO_DOCUMENTACAO = "Aguardando documentação do prestador"
    }
}
