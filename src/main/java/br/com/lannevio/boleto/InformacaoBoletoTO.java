package br.com.lannevio.boleto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Informação extra de um boleto (BoletoTO.informacoes).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InformacaoBoletoTO implements Serializable {
}
