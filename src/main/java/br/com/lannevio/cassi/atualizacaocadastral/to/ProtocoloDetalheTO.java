/*
 * One stored value within a protocol. It links the value to its field, its protocol-data row, its
 * protocol and its field group, and also carries the field's label, name, type, size and class.
 * Unknown JSON keys are ignored, and the class is Serializable, so it can be placed in a Bundle.
 */
package br.com.lannevio.cassi.atualizacaocadastral.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProtocoloDetalheTO implements Serializable {	
	/**
	 * The ids are boxed Integers, so a missing key leaves null rather than zero, and unboxing them
	 * without a check would throw.
	 */
	@JsonProperty("id_campo")
	private Integer idCampo;
	
	@JsonProperty("id_protocolo_dados")
	private Integer idProtocoloDados; 
	
	@JsonProperty("id_protocolo")
	private Integer idProtocolo; 

	@JsonProperty("valor")
	private String valor; 

	/**
	 * Kept as the raw JSON string with no date parsing, unlike the data field of
	 * CadastroConfirmacaoTO.
	 */
	@JsonProperty("data_atualizacao")
	private String dataAtualizacao;

	@JsonProperty("label")
	private String label; 
	
	@JsonProperty("nome")
	private String nome; 
	
	@JsonProperty("tipo")
	private String tipo; 

	@JsonProperty("tamanho")
	private String tamanho; 
	
	@JsonProperty("id_grupo_campo")
	private Integer idGrupoCampo;
	
	@JsonProperty("classe")
	private String classe;
	
	public Integer getIdCampo() {
		return idCampo;
	}

	public void setIdCampo(Integer idCampo) {
		this.idCampo = idCampo;
	}

	public Integer getIdProtocoloDados() {
		return idProtocoloDados;
	}

	public void setIdProtocoloDados(Integer idProtocoloDados) {
		this.idProtocoloDados = idProtocoloDados;
	}

	public Integer getIdProtocolo() {
		return idProtocolo;
	}

	public void setIdProtocolo(Integer idProtocolo) {
		this.idProtocolo = idProtocolo;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getDataAtualizacao() {
		return dataAtualizacao;
	}

	public void setDataAtualizacao(String dataAtualizacao) {
		this.dataAtualizacao = dataAtualizacao;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getTamanho() {
		return tamanho;
	}

	public void setTamanho(String tamanho) {
		this.tamanho = tamanho;
	}

	public Integer getIdGrupoCampo() {
		return idGrupoCampo;
	}

	public void setIdGrupoCampo(Integer idGrupoCampo) {
		this.idGrupoCampo = idGrupoCampo;
	}

	public String getClasse() {
		return classe;
	}

	public void setClasse(String classe) {
		this.classe = classe;
	}

}
