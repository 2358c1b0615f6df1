/*
 * Page of protocol summaries as read from JSON. The item array becomes ProtocoloTO objects, the
 * two totals stay as unparsed strings, and unknown keys are ignored.
 */
package br.com.lannevio.cassi.atualizacaocadastral.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProtocoloWrapper {

	/**
	 * Kept as text, so a caller needing a number must parse it and handle null when the key is
	 * missing.
	 */
	@JsonProperty("total_filtrado")
	private String totalFiltrado;

	@JsonProperty("total_itens")
	private String totalItens;

	@JsonProperty("item")
	private List<ProtocoloTO> listProtocoloTO;

	public String getTotalFiltrado() {
		return totalFiltrado;
	}

	public void setTotalFiltrado(String totalFiltrado) {
		this.totalFiltrado = totalFiltrado;
	}

	public String getTotalItens() {
		return totalItens;
	}

	public void setTotalItens(String totalItens) {
		this.totalItens = totalItens;
	}

	public List<ProtocoloTO> getListProtocoloTO() {
		return listProtocoloTO;
	}

	public void setListProtocoloTO(List<ProtocoloTO> listProtocoloTO) {
		this.listProtocoloTO = listProtocoloTO;
	}

}
