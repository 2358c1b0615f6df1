package br.com.lannevio.persistencia.po;

import br.com.lannevio.to.SubmitRequestTO;

/**
 * Linha da tabela de requisições pendentes, que guarda um SubmitRequestTO.
 */
public class SubmitRequestPO {

    private final SubmitRequestTO submitRequestTO;

    public SubmitRequestPO(SubmitRequestTO submitRequestTO) {
        this.submitRequestTO = submitRequestTO;
    }

    public SubmitRequestTO getSubmitRequestTO() {
        return submitRequestTO;
    }
}
