/*
 * Client-level settings exposed as compile-time static constants.
 */
package br.com.lannevio.util;

public class ConstantesCliente {

	//Configurador
	public static final String CHAVE_CONFIGURADOR = "";

	public static final boolean OTA = false;
	public static final String ID_OPERADORA = "19";
}
