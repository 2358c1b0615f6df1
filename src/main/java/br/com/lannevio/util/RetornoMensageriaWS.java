package br.com.lannevio.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Resposta dos serviços da mensageria (boletos, carteirinha, cadastro, pesquisas...):
 * {"status": true|false, "data": [T...], "mensagem": "...", "criticas": [C...], "dataAlerta": "..."}.
 * Montada com constructParametricType(RetornoMensageriaWS.class, T.class, C.class).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RetornoMensageriaWS<T, C> {

    @JsonProperty("status")
    private boolean status;

    @JsonProperty("data")
    private List<T> data;

    @JsonProperty("mensagem")
    private String mensagem;

    @JsonProperty("criticas")
    private List<C> criticaList;

    /**
     * Texto HTML de aviso (ex.: rodapé da lista de boletos).
     */
    @JsonProperty("dataAlerta")
    private String dataAlerta;

    public boolean getStatus() {
        return status;
    }

    public List<T> getData() {
        return data;
    }

    public String getMensagem() {
        return mensagem;
    }

    public List<C> getCriticaList() {
        return criticaList;
    }

    public String getDataAlerta() {
        return dataAlerta;
    }
}
