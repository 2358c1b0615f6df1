package br.com.lannevio.carteirinha;

import br.com.lannevio.to.CarteirinhaLayoutTO;
import br.com.lannevio.to.ContratoTO;

/**
 * Recebe o layout de carteirinha escolhido, com o contrato a que ele pertence.
 */
public interface OnLayoutSelectedListener {

    void onSelectLayout(CarteirinhaLayoutTO carteirinhaLayoutTO, ContratoTO contratoTO);
}
