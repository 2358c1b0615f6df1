package br.com.lannevio.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Resposta padrão dos serviços com lista de dados e lista de críticas:
 * {"status": true|false, "data": [T...], "mensagem": "...", "criticas": [C...]}.
 * Lida pelo Jackson (ProcessoConfiguracao.mapper) e pelo Gson (Retrofit).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RetornoListaComCriticaGenericWS<T, C> {

    @JsonProperty("status")
    @SerializedName("status")
    private boolean status;

    @JsonProperty("data")
    @SerializedName("data")
    private List<T> data;

    @JsonProperty("mensagem")
    @SerializedName("mensagem")
    private String mensagem;

    @JsonProperty("criticas")
    @SerializedName("criticas")
    private List<C> criticaList;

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
}
