/*
 * Carries one email entry, a hash and a mask, which Jackson maps from the JSON keys emailHash and
 * emailMask.
 */
package br.com.lannevio.login.doisfatores.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Unknown JSON keys are skipped, and absent ones leave the field null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Email(
    @JsonProperty("emailHash") val emailHash: String?,
    @JsonProperty("emailMask") val emailMask: String?,
) : Serializable
