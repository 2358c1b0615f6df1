package br.com.lannevio.boleto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Emissor (forma de pagamento) de um boleto, escolhido pelo usuário antes do detalhe quando há
 * mais de um.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FormaPagamentoTO implements Serializable {

    private String descricao;

    public String getDescricao() {
        return descricao;
    }
}
