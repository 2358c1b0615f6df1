/*
 * Wraps the criterion that PesquisaDAO serializes to JSON in createOrUpdate and rebuilds from JSON
 * in findByPK; the field is set once.
 */
package br.com.lannevio.persistencia.po;

import br.com.lannevio.to.CriterioPesquisaTO;

/**
 * Linha da tabela que guarda um CriterioPesquisaTO.
 */
public class CriterioPesquisaPO {

    private final CriterioPesquisaTO criterioPesquisaTO;

    public CriterioPesquisaPO(CriterioPesquisaTO criterioPesquisaTO) {
        this.criterioPesquisaTO = criterioPesquisaTO;
    }

    public CriterioPesquisaTO getCriterioPesquisaTO() {
        return criterioPesquisaTO;
    }
}
