// Stand-in for the private library br.com.tcsistemas.common (not served by any registry): common string utilities.
package br.com.tcsistemas.common.string;

import java.text.Normalizer;

public final class StringHelper {

	private StringHelper() {
	}

	/** Nulo ou somente espacos. */
	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/** Retorna 'a' quando preenchido, senao 'b'. */
	public static String coalesce(String a, String b) {
		return isNotBlank(a) ? a : b;
	}

	/** Retorna 'a' quando nao nulo, senao 'b' (valores). */
	public static <T> T coalesce(T a, T b) {
		return a != null ? a : b;
	}

	/** Mantem apenas digitos. */
	public static String removeNaoNumerico(String s) {
		if (s == null) {
			return null;
		}
		return s.replaceAll("[^0-9]", "");
	}

	/** Remove acentos (NFD sem marcas combinantes). */
	public static String retirarAcentos(String s) {
		if (s == null) {
			return null;
		}
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	/** Junta as partes preenchidas usando o separador. */
	public static String mergeSeparator(String sep, String... parts) {
		StringBuilder sb = new StringBuilder();
		if (parts == null) {
			return "";
		}
		for (String p : parts) {
			if (isNotBlank(p)) {
				if (sb.length() > 0 && sep != null) {
					sb.append(sep);
				}
				sb.append(p);
			}
		}
		return sb.toString();
	}

	/** Mantem apenas letras, digitos e espacos. */
	public static String filtraTextoENumero(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c) || c == ' ') {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
