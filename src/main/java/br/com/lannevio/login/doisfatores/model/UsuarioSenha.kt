/*
 * Pairs a nullable user name and password, with its own PARAM key constant.
 */
package br.com.lannevio.login.doisfatores.model

import java.io.Serializable

data class UsuarioSenha(
    val usuario: String?,
    val senha: String?
) : Serializable {
    companion object{
        const val PARAM = "usuarioSenhaFatores"
    }
}
