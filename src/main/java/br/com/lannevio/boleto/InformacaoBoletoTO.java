package br.com.lannevio.boleto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Item de "informacoes" de um boleto; o aplicativo só o guarda no BoletoTO.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InformacaoBoletoTO implements Serializable {
}
