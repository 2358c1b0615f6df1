package br.com.lannevio.persistencia.po;

import br.com.lannevio.to.ContatoTO;

/**
 * Linha da tabela que guarda um ContatoTO.
 */
public class ContatoPO {

    private final ContatoTO contatoTO;

    public ContatoPO(ContatoTO contatoTO) {
        this.contatoTO = contatoTO;
    }

    public ContatoTO getContatoTO() {
        return contatoTO;
    }
}
