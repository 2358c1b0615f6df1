package br.com.lannevio.util.widget.estadoscidades;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Cidade da lista de EstadoCidadeActivity (lida de res/raw/estados_cidades.json). Volta para quem
 * abriu o seletor no extra "cidade_to".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CidadeTO implements Serializable {

    @JsonProperty("nome")
    private String nome;

    public String getNome() {
        return nome;
    }

    /**
     * O ArrayAdapter da lista mostra e filtra pelo toString().
     */
    @Override
    public String toString() {
        return nome;
    }
}
