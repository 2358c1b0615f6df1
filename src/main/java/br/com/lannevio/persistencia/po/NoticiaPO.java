package br.com.lannevio.persistencia.po;

import br.com.lannevio.to.NoticiaTO;

/**
 * Linha da tabela que guarda um NoticiaTO.
 */
public class NoticiaPO {

    private final NoticiaTO noticiaTO;

    public NoticiaPO(NoticiaTO noticiaTO) {
        this.noticiaTO = noticiaTO;
    }

    public NoticiaTO getNoticiaTO() {
        return noticiaTO;
    }
}
