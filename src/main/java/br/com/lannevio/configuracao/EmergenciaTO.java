package br.com.lannevio.configuracao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Contato de emergência devolvido pela funcionalidade específica 2 (UNIMED_NERS) no login. Usa as
 * mesmas chaves da configuração (tx_numero_emergencia, tx_subtitulo_emergencia).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmergenciaTO {

    @JsonProperty("tx_numero_emergencia")
    private String txNumeroEmergencia;

    @JsonProperty("tx_subtitulo_emergencia")
    private String txSubtituloEmergencia;

    public String getTxNumeroEmergencia() {
        return txNumeroEmergencia;
    }

    public String getTxSubtituloEmergencia() {
        return txSubtituloEmergencia;
    }
}
