/*
 * Pairs each event state with an integer code: closed is 1, open is 2.
 */
package br.com.lannevio.cassi.autorizacao.model

enum class EventState(val value: Int) {
    CLOSED(1), //fechado
    OPENDED(2) //aberto
}
