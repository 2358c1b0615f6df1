package br.com.lannevio.persistencia.po;

import br.com.lannevio.to.PrestadorTO;

/**
 * Linha da tabela de prestadores favoritos, que guarda um PrestadorTO.
 */
public class PrestadorPO {

    private final PrestadorTO prestadorTO;

    public PrestadorPO(PrestadorTO prestadorTO) {
        this.prestadorTO = prestadorTO;
    }

    public PrestadorTO getPrestadorTO() {
        return prestadorTO;
    }
}
