package br.com.lannevio.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Crítica (erro) devolvida pelos serviços lidos via Retrofit/Gson e Jackson; base de
 * CriticaMensageriaTO e AlertaTO.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CriticaTO implements Serializable {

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
