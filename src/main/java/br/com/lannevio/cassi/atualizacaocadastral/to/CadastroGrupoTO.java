package br.com.lannevio.cassi.atualizacaocadastral.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A group of form fields (a section of the registration form) as sent by the server. Unknown JSON
 * properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CadastroGrupoTO {
    /**
     * Kept as text: the form joins it to field classes ("cep" + id) to find the fields of a group.
     */
    @JsonProperty("id")
    private String id;
    @JsonProperty("nome")
    private String nome;
    /**
     * Null when the group has no "campos" key.
     */
    @JsonProperty("campos")
    private List<CadastroCampoTO> campo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public List<CadastroCampoTO> getCampo() {
        return campo;
    }

    public void setCampo(List<CadastroCampoTO> campo) {
        this.campo = campo;
    }
}
