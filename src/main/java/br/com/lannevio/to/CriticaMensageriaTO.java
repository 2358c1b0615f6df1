package br.com.lannevio.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Crítica devolvida pelos serviços da mensageria (lista "criticas" do RetornoMensageriaWS).
 * Também lida pelo Gson em chamadas Retrofit (carteirinha do dashboard).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CriticaMensageriaTO implements Serializable {

    @JsonProperty("codigo")
    @SerializedName("codigo")
    private String codigo;

    @JsonProperty("mensagem")
    @SerializedName("mensagem")
    private String mensagem;

    public String getCodigo() {
        return codigo;
    }

    public String getMensagem() {
        return mensagem;
    }
}
