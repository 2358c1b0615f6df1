package br.com.lannevio.login;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Situação do aceite dos termos de uso (LGPD): getVerificaAceite e confirmaTermo.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AceitoTermosUsoTO {

    @JsonProperty("aceito")
    private boolean aceito;

    /**
     * Data do aceite no formato do servidor (YYYYtcMMtcDDHHmmss).
     */
    @JsonProperty("dataAceite")
    private String dataAceite;

    public boolean isAceito() {
        return aceito;
    }

    public String getDataAceite() {
        return dataAceite;
    }
}
