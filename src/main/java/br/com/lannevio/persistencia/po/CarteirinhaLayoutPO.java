/*
 * Immutable holder for one CarteirinhaLayoutTO; the reference is stored as given, so a null TO is
 * accepted and returned unchanged.
 */
package br.com.lannevio.persistencia.po;

import br.com.lannevio.to.CarteirinhaLayoutTO;

/**
 * Linha da tabela que guarda um CarteirinhaLayoutTO.
 */
public class CarteirinhaLayoutPO {

    private final CarteirinhaLayoutTO carteirinhaLayoutTO;

    public CarteirinhaLayoutPO(CarteirinhaLayoutTO carteirinhaLayoutTO) {
        this.carteirinhaLayoutTO = carteirinhaLayoutTO;
    }

    public CarteirinhaLayoutTO getCarteirinhaLayoutTO() {
        return carteirinhaLayoutTO;
    }
}
