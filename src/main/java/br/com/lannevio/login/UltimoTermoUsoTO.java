package br.com.lannevio.login;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Última versão válida dos termos de uso (retornaUltimaTermoValido).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UltimoTermoUsoTO {

    /**
     * Enviada como id_termo_uso ao confirmar o aceite.
     */
    @JsonProperty("versao")
    private String versao;

    /**
     * Formato YYYYtcMMtcDDHHmmss.
     */
    @JsonProperty("dataAtualizacao")
    private String dataAtualizacao;

    /**
     * Termo do aplicativo, em HTML.
     */
    @JsonProperty("termoMobile")
    private String termoMobile;

    /**
     * Termo da operadora, em HTML.
     */
    @JsonProperty("termoOperadora")
    private String termoOperadora;

    public String getVersao() {
        return versao;
    }

    public String getDataAtualizacao() {
        return dataAtualizacao;
    }

    public String getTermoMobile() {
        return termoMobile;
    }

    public String getTermoOperadora() {
        return termoOperadora;
    }
}
