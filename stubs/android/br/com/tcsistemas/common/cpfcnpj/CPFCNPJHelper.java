// Stand-in for the private library br.com.tcsistemas.common (not served by any registry): CPF/CNPJ validation and formatting.
package br.com.tcsistemas.common.cpfcnpj;

public final class CPFCNPJHelper {

	private static final int[] PESOS_CNPJ = { 6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2 };

	private CPFCNPJHelper() {
	}

	/** Valida os digitos verificadores de um CPF (com ou sem mascara). */
	public static boolean validaCPF(String cpf) {
		String digitos = somenteDigitos(cpf);
		if (digitos == null || digitos.length() != 11 || todosIguais(digitos)) {
			return false;
		}
		int dv1 = digitoCpf(digitos, 9);
		int dv2 = digitoCpf(digitos, 10);
		return dv1 == valor(digitos, 9) && dv2 == valor(digitos, 10);
	}

	/** Valida os digitos verificadores de um CNPJ (com ou sem mascara). */
	public static boolean validaCNPJ(String cnpj) {
		String digitos = somenteDigitos(cnpj);
		if (digitos == null || digitos.length() != 14 || todosIguais(digitos)) {
			return false;
		}
		int dv1 = digitoCnpj(digitos, 12);
		int dv2 = digitoCnpj(digitos, 13);
		return dv1 == valor(digitos, 12) && dv2 == valor(digitos, 13);
	}

	/** Formata como 000.000.000-00, completando com zeros a esquerda. */
	public static String formatarCpf(String cpf) {
		if (cpf == null) {
			return cpf;
		}
		String d = completaZeros(somenteDigitos(cpf), 11);
		return d.substring(0, 3) + "." + d.substring(3, 6) + "." + d.substring(6, 9) + "-" + d.substring(9, 11);
	}

	/** Formata como 00.000.000/0000-00, completando com zeros a esquerda. */
	public static String formatarCnpj(String cnpj) {
		if (cnpj == null) {
			return cnpj;
		}
		String d = completaZeros(somenteDigitos(cnpj), 14);
		return d.substring(0, 2) + "." + d.substring(2, 5) + "." + d.substring(5, 8) + "/" + d.substring(8, 12)
				+ "-" + d.substring(12, 14);
	}

	// Calcula o digito do CPF usando as 'qtd' primeiras posicoes (pesos decrescentes).
	private static int digitoCpf(String d, int qtd) {
		int soma = 0;
		for (int i = 0; i < qtd; i++) {
			soma += valor(d, i) * (qtd + 1 - i);
		}
		int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}

	// Calcula o digito do CNPJ usando as 'qtd' primeiras posicoes.
	private static int digitoCnpj(String d, int qtd) {
		int deslocamento = PESOS_CNPJ.length - qtd;
		int soma = 0;
		for (int i = 0; i < qtd; i++) {
			soma += valor(d, i) * PESOS_CNPJ[i + deslocamento];
		}
		int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}

	private static int valor(String d, int pos) {
		return d.charAt(pos) - '0';
	}

	private static boolean todosIguais(String d) {
		for (int i = 1; i < d.length(); i++) {
			if (d.charAt(i) != d.charAt(0)) {
				return false;
			}
		}
		return true;
	}

	private static String somenteDigitos(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// Completa com zeros a esquerda; se exceder, mantem os ultimos digitos.
	private static String completaZeros(String d, int tamanho) {
		StringBuilder sb = new StringBuilder();
		for (int i = d.length(); i < tamanho; i++) {
			sb.append('0');
		}
		sb.append(d);
		return sb.substring(sb.length() - tamanho);
	}
}
