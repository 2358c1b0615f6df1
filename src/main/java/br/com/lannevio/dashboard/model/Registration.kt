/*
 * Pairs a nullable title with a nullable Int type, both defaulting to null.
 */
package br.com.lannevio.dashboard.model

data class Registration(
    val title: String? = null,
    val type: Int? = null
)
