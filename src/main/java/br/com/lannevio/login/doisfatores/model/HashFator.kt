/*
 * Holds a hash with its mask, an integer type code and a user id, all nullable and without Jackson
 * annotations.
 */
package br.com.lannevio.login.doisfatores.model

import java.io.Serializable

data class HashFator(
    val hash: String?,
    val mascara: String?,
    val tipo: Int?,
    val idUsuario: String?,
) : Serializable {
    companion object{
        const val PARAM = "hashFatores"
    }
}
