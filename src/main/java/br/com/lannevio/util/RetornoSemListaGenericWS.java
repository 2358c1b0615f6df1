package br.com.lannevio.util;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Resposta padrão com um único objeto em data:
 * {"status": true|false, "data": T, "mensagem": "...", "criticas": [C...]}.
 * Lida pelo Jackson (ProcessoConfiguracao.mapper) e pelo Gson (Retrofit).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RetornoSemListaGenericWS<T, C> {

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

    /**
     * Anotado para o Kotlin ler data como T mesmo quando o tipo é declarado anulável (ex.:
     * RetornoSemListaGenericWS<AceitoTermosUsoTO?, ...>); ainda pode ser null em tempo de execução,
     * e os testes com ?. e ?: continuam valendo.
     */
    @NonNull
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
