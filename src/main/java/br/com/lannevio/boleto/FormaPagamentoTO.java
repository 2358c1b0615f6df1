package br.com.lannevio.boleto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Forma de pagamento oferecida para um boleto.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FormaPagamentoTO implements Serializable {

    private String descricao;

    public String getDescricao() {
        return descricao;
    }
}
