package br.com.lannevio.to.noticia;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * News category of the CMS (get_filtros, and the categorias of each post). checked only marks the
 * rows chosen on the filter screen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Categoria implements Serializable {

    private Integer idCategoria;
    private String nome;
    private boolean checked;

    public Integer getIdCategoria() {
        return idCategoria;
    }

    public String getNome() {
        return nome;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
