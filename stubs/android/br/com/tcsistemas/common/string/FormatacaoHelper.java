// Stand-in for the private library br.com.tcsistemas.common (not served by any registry): text truncation with ellipsis.
package br.com.tcsistemas.common.string;

public final class FormatacaoHelper {

	private static final String RETICENCIAS = "...";

	private FormatacaoHelper() {
	}

	/** Corta o texto em no maximo 'tamanho' caracteres, com "..." quando maior. */
	public static String formatText(String texto, int tamanho) {
		if (texto == null) {
			return "";
		}
		if (texto.length() <= tamanho) {
			return texto;
		}
		if (tamanho <= RETICENCIAS.length()) {
			return texto.substring(0, Math.max(tamanho, 0)) + RETICENCIAS;
		}
		return texto.substring(0, tamanho - RETICENCIAS.length()) + RETICENCIAS;
	}
}
