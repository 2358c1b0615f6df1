package br.com.lannevio.cassi.atualizacaocadastral.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One option of a "select" field: the label is shown, the value is stored and sent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CadastroOpcaoTO {
    @JsonProperty("label")
    private String label;
    @JsonProperty("valor")
    private String valor;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }
}
