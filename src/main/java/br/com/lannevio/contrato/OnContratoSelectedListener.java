package br.com.lannevio.contrato;

import br.com.lannevio.to.ContratoTO;

/**
 * Recebe o contrato escolhido na lista de contratos (ContratoListFrag).
 */
public interface OnContratoSelectedListener {

    void onSelectContrato(ContratoTO contratoTO);
}
