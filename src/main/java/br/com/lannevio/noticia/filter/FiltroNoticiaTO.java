package br.com.lannevio.noticia.filter;

import java.io.Serializable;
import java.util.Set;

/**
 * Filtro da lista de notícias: tipo de postagem e categorias escolhidas (vazio = todas).
 */
public class FiltroNoticiaTO implements Serializable {

    private Integer postTipoId;
    private Set<Integer> categoriaList;

    public Integer getPostTipoId() {
        return postTipoId;
    }

    public Set<Integer> getCategoriaList() {
        return categoriaList;
    }

    public void setCategoriaList(Set<Integer> categoriaList) {
        this.categoriaList = categoriaList;
    }
}
