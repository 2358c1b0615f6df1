/*
 * Holds the user record Jackson reads: an integer id, a last-access date kept as text, and a
 * nullable multi-factor flag.
 */
package br.com.lannevio.login.doisfatores.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class Usuario(
    @JsonProperty("idUsuario") val idUsuario: Int,
    @JsonProperty("dtUltimoAcesso") val dtUltimoAcesso: String?,
    @JsonProperty("multiFatorAtivo") val multiFatorAtivo: Boolean?,
) : Serializable
