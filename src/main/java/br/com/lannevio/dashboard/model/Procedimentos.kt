/*
 * Holds three nullable Float amounts; any of them may be absent, so readers must handle null.
 */
package br.com.lannevio.dashboard.model

data class Procedimentos(
    val exames: Float? = null,
    val internacoes: Float? = null,
    val outras_despesas: Float? = null
)
