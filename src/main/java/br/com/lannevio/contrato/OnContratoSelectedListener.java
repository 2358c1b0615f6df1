package br.com.lannevio.contrato;

import br.com.lannevio.to.ContratoTO;

/**
 * Recebe o contrato tocado na grade do ContratoListFrag.
 */
public interface OnContratoSelectedListener {

    void onSelectContrato(ContratoTO contratoTO);
}
