/*
 * Returned by UsuarioAcessoDAO's finders around a TO rebuilt from the stored JSON; the field is
 * final and set once.
 */
package br.com.lannevio.persistencia.po;

import br.com.lannevio.login.UsuarioAcessoTO;

/**
 * Linha da tabela que guarda um UsuarioAcessoTO.
 */
public class UsuarioAcessoPO {

    private final UsuarioAcessoTO usuarioAcessoTO;

    public UsuarioAcessoPO(UsuarioAcessoTO usuarioAcessoTO) {
        this.usuarioAcessoTO = usuarioAcessoTO;
    }

    public UsuarioAcessoTO getUsuarioAcessoTO() {
        return usuarioAcessoTO;
    }
}
