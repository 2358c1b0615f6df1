/*
 * Groups the email list, phone list and user record that Jackson reads from one JSON object; any
 * of the three may be null.
 */
package br.com.lannevio.login.doisfatores.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class Fatores(
    @JsonProperty("emails") val emails: List<Email>?,
    @JsonProperty("celulares") val celulares: List<Celular>?,
    @JsonProperty("usuario") val usuario: Usuario?,
) : Serializable {
    /**
     * PARAM is a compile-time string constant bound to this type, not to an instance.
     */
    companion object{
        const val PARAM = "listDoisFatores"
    }
}
