package br.com.lannevio.declaracao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Declaração do serviço "declaracoes"; sem idDeclaracao é o cabeçalho de uma seção.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeclaracaoTO implements Serializable {

    @JsonProperty("id_declaracao")
    private String idDeclaracao;

    @JsonProperty("descricao")
    private String descricao;

    public String getIdDeclaracao() {
        return idDeclaracao;
    }

    public String getDescricao() {
        return descricao;
    }
}
