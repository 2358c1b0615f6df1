/*
 * Holds a nullable date and title as plain strings, both defaulting to null.
 */
package br.com.lannevio.dashboard.model

data class Post(
    val date: String? = null,
    val title: String? = null
)
