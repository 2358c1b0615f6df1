// Stand-in for the private library br.com.tcsistemas.common (not served by any registry): simple mask formatter ('A' any char, '#' digit, others literal).
package br.com.tcsistemas.common.string;

public class MaskFormatter {

	private final String mascara;

	public MaskFormatter(String mask) {
		this.mascara = mask == null ? "" : mask;
	}

	/** Preenche a mascara com os caracteres do valor, parando quando o valor acaba. */
	public String valueToString(Object value) {
		if (value == null) {
			return "";
		}
		String texto = value.toString();
		StringBuilder saida = new StringBuilder();
		StringBuilder literais = new StringBuilder();
		int pos = 0;
		for (int i = 0; i < mascara.length() && pos < texto.length(); i++) {
			char m = mascara.charAt(i);
			if (m == 'A') {
				saida.append(literais).append(texto.charAt(pos++));
				literais.setLength(0);
			} else if (m == '#') {
				// pula caracteres que nao sao digitos
				while (pos < texto.length() && !Character.isDigit(texto.charAt(pos))) {
					pos++;
				}
				if (pos >= texto.length()) {
					break;
				}
				saida.append(literais).append(texto.charAt(pos++));
				literais.setLength(0);
			} else {
				// literal so entra se vier um caractere do valor depois dele
				literais.append(m);
			}
		}
		return saida.toString();
	}
}
