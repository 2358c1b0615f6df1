package br.com.lannevio.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Resposta dos serviços com um único objeto em data:
 * {"status": true|false, "data": T, "mensagem": "...", "criticas": [C...]}.
 * Base das outras respostas (RetornoSemListaGenericWS, RetornoListaComCriticaGenericWS...).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RetornoSemListaGenericaCriticaWS<T, C> {

    @JsonProperty("status")
    @SerializedName("status")
    private boolean status;

    @JsonProperty("data")
    @SerializedName("data")
    private T data;

    @JsonProperty("mensagem")
    @SerializedName("mensagem")
    private String mensagem;

    @JsonProperty("criticas")
    @SerializedName("criticas")
    private List<C> criticaList;

    public boolean getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public String getMensagem() {
        return mensagem;
    }

    public List<C> getCriticaList() {
        return criticaList;
    }
}
