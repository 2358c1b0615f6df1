/*
 * Wrapper that SincronizacaoDAO.update unwraps and serializes; SincronizacaoDAO.get returns the
 * bare TO, not this wrapper.
 */
package br.com.lannevio.persistencia.po;

import br.com.lannevio.to.SincronizacaoTO;

/**
 * Linha da tabela que guarda um SincronizacaoTO.
 */
public class SincronizacaoPO {

    private final SincronizacaoTO sincronizacaoTO;

    public SincronizacaoPO(SincronizacaoTO sincronizacaoTO) {
        this.sincronizacaoTO = sincronizacaoTO;
    }

    public SincronizacaoTO getSincronizacaoTO() {
        return sincronizacaoTO;
    }
}
