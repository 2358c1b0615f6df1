/*
 * Carries a PrescricaoTO between PrescricaoDAO and the screens; the TO's id being null decides
 * insert versus update.
 */
package br.com.lannevio.persistencia.po;

import br.com.lannevio.to.PrescricaoTO;

/**
 * Linha da tabela que guarda um PrescricaoTO.
 */
public class PrescricaoPO {

    private final PrescricaoTO prescricaoTO;

    public PrescricaoPO(PrescricaoTO prescricaoTO) {
        this.prescricaoTO = prescricaoTO;
    }

    public PrescricaoTO getPrescricaoTO() {
        return prescricaoTO;
    }
}
