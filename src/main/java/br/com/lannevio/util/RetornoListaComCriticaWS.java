package br.com.lannevio.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Resposta dos serviços com lista de dados: {"status": true|false, "data": [T...]}.
 * Lida pelo Jackson (ProcessoConfiguracao.mapper) e pelo Gson (Retrofit).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RetornoListaComCriticaWS<T> {

    @JsonProperty("status")
    @SerializedName("status")
    private boolean status;

    @JsonProperty("data")
    @SerializedName("data")
    private List<T> data;

    public boolean getStatus() {
        return status;
    }

    public List<T> getData() {
        return data;
    }
}
