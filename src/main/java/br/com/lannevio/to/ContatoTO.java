package br.com.lannevio.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Contato da operadora (serviço "contatos"), gravado pelo ContatoDAO e passado entre telas em
 * "contatoTOParam".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContatoTO implements Serializable {

    /**
     * Chave do contato (ContatoDAO.findByPK e o idRegistroParam dos banners/push).
     */
    @JsonProperty("id")
    private String id;

    @JsonProperty("nome")
    private String nome;

    /**
     * Código de IconeContatoTP.
     */
    @JsonProperty("icone")
    private int icone;

    public String getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public int getIcone() {
        return icone;
    }
}
