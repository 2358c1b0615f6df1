package br.com.lannevio.util.widget.estadoscidades;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Estado da lista de EstadoCidadeActivity (lido de res/raw/estados_cidades.json), com as suas
 * cidades. Vai e volta do seletor nos extras "estado_to"/"cidade_to"; para isso basta a uf, por
 * isso as cidades podem ser null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EstadoTO implements Serializable {

    @JsonProperty("cidades")
    private ArrayList<CidadeTO> cidades;

    @JsonProperty("id")
    private String id;

    @JsonProperty("sigla")
    private String uf;

    @JsonProperty("nome")
    private String nome;

    // Usado pelo Jackson
    private EstadoTO() {
    }

    public EstadoTO(ArrayList<CidadeTO> cidades, String id, String uf, String nome) {
        this.cidades = cidades;
        this.id = id;
        this.uf = uf;
        this.nome = nome;
    }

    ArrayList<CidadeTO> getCidades() {
        return cidades;
    }

    String getId() {
        return id;
    }

    public String getUf() {
        return uf;
    }

    String getNome() {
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
