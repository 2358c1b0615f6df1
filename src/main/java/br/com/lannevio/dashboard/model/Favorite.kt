/*
 * Pairs a nullable Int id with a nullable title, both defaulting to null.
 */
package br.com.lannevio.dashboard.model

data class Favorite(
    val id: Int? = null,
    val title: String? = null
)
