/*
 * Serializable summary of one protocol from a list response, read by Jackson with unknown keys
 * ignored. It maps its numeric status to an image, a text and a color resource id. Status is a
 * primitive int, so a response without "status" leaves it at 0, and the item then shows as the 0
 * case.
 */
package br.com.lannevio.cassi.atualizacaocadastral.to;

import br.com.lannevio.util.DateDeserializer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.bradebex.cassi.R;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProtocoloTO implements Serializable {

	/**
	 * Public string constant equal to the simple name of this class.
	 */
	public static final String PARAM = "ProtocoloTO";

	@JsonProperty("id_protocolo")
	private String idProtocolo;

	@JsonProperty("id_operadora")
	private String idOperadora;

	@JsonProperty("id_aplicacao")
	private String idAplicacao;

	@JsonProperty("protocolo")
	private String protocolo;

	@JsonProperty("status")
	private int status;

	@JsonProperty("matricula")
	private String matricula;

	@JsonProperty("matricula_titular")
	private String matriculaTitular;

	@JsonProperty("tipo")
	private String tipo;

	@JsonProperty("nome")
	private String nome;

	/**
	 * There is no JsonProperty here, so the key is the property name data, parsed by the custom
	 * deserializer.
	 */
	@JsonDeserialize(using = DateDeserializer.class)
	private Date data;

	public String getIdProtocolo() {
		return idProtocolo;
	}

	public void setIdProtocolo(String idProtocolo) {
		this.idProtocolo = idProtocolo;
	}

	public String getIdOperadora() {
		return idOperadora;
	}

	public void setIdOperadora(String idOperadora) {
		this.idOperadora = idOperadora;
	}

	public String getIdAplicacao() {
		return idAplicacao;
	}

	public void setIdAplicacao(String idAplicacao) {
		this.idAplicacao = idAplicacao;
	}

	public String getProtocolo() {
		return protocolo;
	}

	public void setProtocolo(String protocolo) {
		this.protocolo = protocolo;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMatricula() {
		return matricula;
	}

	public void setMatricula(String matricula) {
		this.matricula = matricula;
	}

	public String getMatriculaTitular() {
		return matriculaTitular;
	}

	public void setMatriculaTitular(String matriculaTitular) {
		this.matriculaTitular = matriculaTitular;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * Icon resource for the status: 0 gives reembolso_1, 2 gives reembolso_7, and any other value
	 * gives reembolso_8.
	 */
	public int getImage() {
		switch (status){
			case 0:
				return R.drawable.reembolso_1;
			case 2:
				return R.drawable.reembolso_7;
			default:
				return R.drawable.reembolso_8;
		}
	}
	/**
	 * Instance shortcut that passes this object's status to the static mapping below.
	 */
	public int getDescription(){
		return this.getDescription(this.status);
	}
	/**
	 * Same status-to-color mapping as the detail wrapper: 0, 2 and everything else each get one
	 * color.
	 */
	public int getColor() {
		switch (status){
			case 0:
				return R.color.segunda_via_cor1;
			case 2:
				return R.color.reembolso_cor2;
			default:
				return R.color.reembolso_cor3;
		}

	}

	/**
	 * Maps 0 to segunda_via_solicitado, 2 to status_recusado, and any other code, such as 1, to
	 * status_aprovado.
	 */
	public static int getDescription(int status){
		switch (status){
			case 0:
				return R.string.segunda_via_solicitado;
			case 2:
				return R.string.status_recusado;
			default:
				return R.string.status_aprovado;
		}

	}
}
