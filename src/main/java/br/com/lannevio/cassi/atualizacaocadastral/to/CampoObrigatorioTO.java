package br.com.lannevio.cassi.atualizacaocadastral.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A field whose change makes the owning field mandatory ("obrigatoriedade_condicional"). Only the
 * id of that field is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CampoObrigatorioTO {
    /**
     * Same key as CadastroCampoTO's id, so it matches the ids of the form's fields.
     */
    @JsonProperty("id_campo")
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
