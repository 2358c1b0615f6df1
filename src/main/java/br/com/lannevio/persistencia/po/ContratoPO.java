package br.com.lannevio.persistencia.po;

import br.com.lannevio.to.ContratoTO;

/**
 * Linha da tabela que guarda um ContratoTO.
 */
public class ContratoPO {

    private final ContratoTO contratoTO;

    public ContratoPO(ContratoTO contratoTO) {
        this.contratoTO = contratoTO;
    }

    public ContratoTO getContratoTO() {
        return contratoTO;
    }
}
