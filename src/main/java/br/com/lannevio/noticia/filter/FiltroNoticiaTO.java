package br.com.lannevio.noticia.filter;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * News filter: the chosen category ids and, when set, the post type sent instead of the news type.
 * It travels between the list and the filter screen as a Serializable extra.
 */
public class FiltroNoticiaTO implements Serializable {

    private Set<Integer> categoriaList = new HashSet<>();
    private Integer postTipoId;

    public Set<Integer> getCategoriaList() {
        return categoriaList;
    }

    public void setCategoriaList(Set<Integer> categoriaList) {
        this.categoriaList = categoriaList;
    }

    public Integer getPostTipoId() {
        return postTipoId;
    }
}
