package br.com.lannevio.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Crítica devolvida pelo serviço de login e de senha (lista "criticas" do retorno).
 * O código "503" indica serviço indisponível. Vai em ArrayList para o CriticaFrag, por isso é
 * Serializable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlertaTO implements Serializable {

    @JsonProperty("codigo")
    private String codigo;

    @JsonProperty("mensagem")
    private String mensagem;

    public String getCodigo() {
        return codigo;
    }

    public String getMensagem() {
        return mensagem;
    }
}
