/*
 * Holds the jwt field read from a JSON reply and ignores any other fields.
 */
package br.com.lannevio.cassi.funcionalidadeespecifica

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class TokenTO(
    @JsonProperty("jwt") val jwt: String?
)
