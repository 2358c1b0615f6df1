package br.com.lannevio.cassi.atualizacaocadastral.inclusao;

import br.com.lannevio.to.GrupoFamiliaTO;

/**
 * Avisado pelo BeneficiarioAdapter quando um membro da família é escolhido.
 */
public interface BeneficiarioSelectListener {
	void onClick(GrupoFamiliaTO grupoFamiliaTO);
}
