package br.com.lannevio.boleto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Atualização de um boleto vencido (BoletoTO.atualizacao).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AtualizacaoBoletoTO implements Serializable {
}
