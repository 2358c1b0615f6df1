package br.com.lannevio.declaracao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Declaração da lista; sem idDeclaracao a linha é o cabeçalho de uma seção.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeclaracaoTO {

    private Integer idDeclaracao;
    private String descricao;

    public Integer getIdDeclaracao() {
        return idDeclaracao;
    }

    public String getDescricao() {
        return descricao;
    }
}
