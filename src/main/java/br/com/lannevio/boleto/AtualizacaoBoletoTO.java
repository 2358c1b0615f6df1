package br.com.lannevio.boleto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Bloco "atualizacao" de um boleto; o aplicativo só o guarda no BoletoTO.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AtualizacaoBoletoTO implements Serializable {
}
