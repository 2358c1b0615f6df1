/*
 * Holds four nullable strings, including date and urlImage, kept as plain text with no format
 * checked.
 */
package br.com.lannevio.dashboard.model

data class News(
    val title: String? = null,
    val date: String? = null,
    val type: String? = null,
    val urlImage: String? = null
)
