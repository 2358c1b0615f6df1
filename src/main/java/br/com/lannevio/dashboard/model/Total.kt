/*
 * Holds two nullable Float values, eventos and coparticipacao, each defaulting to null.
 */
package br.com.lannevio.dashboard.model

data class Total(
    val eventos: Float? = null,
    val coparticipacao: Float? = null
)
