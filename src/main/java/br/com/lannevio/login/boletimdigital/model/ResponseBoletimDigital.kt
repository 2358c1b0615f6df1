/*
 * Holds one answer to send, which Gson serializes under the JSON keys idEspecializacaoParticipante
 * and resposta.
 */
package br.com.lannevio.login.boletimdigital.model

import com.google.gson.annotations.SerializedName

data class ResponseBoletimDigital(@SerializedName("idEspecializacaoParticipante") val idParticipante: String,
                                  @SerializedName("resposta") val resposta: String)
