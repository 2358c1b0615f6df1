/*
 * Wraps a single nullable success value, kept as a string rather than a boolean.
 */
package br.com.lannevio.login.doisfatores.model

data class ResponseCodigo(
    val sucesso: String?
)
