package br.com.lannevio.persistencia.po;

import br.com.lannevio.to.noticia.Categoria;

/**
 * Linha da tabela que guarda uma Categoria de notícia.
 */
public class CategoriaNoticiaPO {

    private final Categoria categoria;

    public CategoriaNoticiaPO(Categoria categoria) {
        this.categoria = categoria;
    }

    public Categoria getCategoria() {
        return categoria;
    }
}
