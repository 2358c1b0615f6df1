/*
 * Groups an optional titulo with a Total and a Procedimentos; every field defaults to null, so an
 * instance can be built with no arguments.
 */
package br.com.lannevio.dashboard.model

data class Coparticipacao(
    val titulo: String? = null,
    val total: Total? = null,
    val procedimentos: Procedimentos? = null
)
