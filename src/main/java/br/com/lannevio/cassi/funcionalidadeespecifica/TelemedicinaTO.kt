/*
 * Reply data holding the telemedicine start URL and the trigger marker; unknown JSON fields are
 * ignored.
 */
package br.com.lannevio.cassi.funcionalidadeespecifica

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class TelemedicinaTO(
    @JsonProperty("url_base") val urlbase: String?,
    @JsonProperty("trigger_param") val triggerParam: String?
)
