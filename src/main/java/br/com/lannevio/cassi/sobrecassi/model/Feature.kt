/*
 * Data holder for one list entry: numeric id, label and icon resource.
 */
package br.com.lannevio.cassi.sobrecassi.model

data class Feature constructor(val id: Int, val name: String, val icon: Int)
