package br.com.lannevio.cassi.atualizacaocadastral.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Um grupo do formulário no detalhe do protocolo, com os valores enviados dos seus campos.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProtocoloGrupoTO implements Serializable {

	@JsonProperty("nome")
	private String nome;

	@JsonProperty("campos")
	private List<ProtocoloDetalheTO> campos;

	public String getNome() {
		return nome;
	}

	public List<ProtocoloDetalheTO> getCampos() {
		return campos;
	}
}
