package br.com.lannevio.persistencia.po;

import br.com.lannevio.to.OperadoraTO;

/**
 * Linha da tabela que guarda um OperadoraTO.
 */
public class OperadoraPO {

    private final OperadoraTO operadoraTO;

    public OperadoraPO(OperadoraTO operadoraTO) {
        this.operadoraTO = operadoraTO;
    }

    public OperadoraTO getOperadoraTO() {
        return operadoraTO;
    }
}
