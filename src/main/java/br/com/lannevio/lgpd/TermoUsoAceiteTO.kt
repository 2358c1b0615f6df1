package br.com.lannevio.lgpd

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Situação do aceite dos termos para um CPF (termo_url_aceite_cpf).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class TermoUsoAceiteTO {

    /**
     * Texto "true" quando o CPF já aceitou e o checkbox dos termos pode ser escondido no login.
     */
    @JsonProperty("removerTermoDeUso")
    var removerTermoDeUso: String? = null
}
