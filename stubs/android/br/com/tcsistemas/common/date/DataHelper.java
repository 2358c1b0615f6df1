// Stand-in for the private library br.com.tcsistemas.common (not served by any registry): date formatting, strict parsing and day truncation.
package br.com.tcsistemas.common.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DataHelper {

	private static final Locale LOCALE_BR = new Locale("pt", "BR");

	/** Formatos conhecidos (tc = traco, br = barra). */
	public enum FormatoData {
		YYYYtcMMtcDD("yyyy-MM-dd"),
		YYYYtcMMtcDDHHmmss("yyyy-MM-dd HH:mm:ss"),
		DDbrMMbrYYYY("dd/MM/yyyy");

		private final String pattern;

		FormatoData(String pattern) {
			this.pattern = pattern;
		}

		public String getPattern() {
			return pattern;
		}
	}

	private DataHelper() {
	}

	/** Formata no padrao dd/MM/yyyy. */
	public static String format(Date data) {
		return format(data, FormatoData.DDbrMMbrYYYY);
	}

	public static String format(Date data, FormatoData formato) {
		return format(data, formato.getPattern());
	}

	public static String format(Date data, String pattern) {
		if (data == null) {
			return null;
		}
		return new SimpleDateFormat(pattern, LOCALE_BR).format(data);
	}

	/** Interpreta no padrao dd/MM/yyyy (estrito). */
	public static Date parse(String texto) throws ParseException {
		return parse(texto, FormatoData.DDbrMMbrYYYY);
	}

	public static Date parse(String texto, FormatoData formato) throws ParseException {
		if (texto == null || texto.trim().isEmpty()) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(formato.getPattern(), LOCALE_BR);
		sdf.setLenient(false);
		return sdf.parse(texto.trim());
	}

	/** Mesmo dia, as 00:00:00.000. */
	public static Date zeroHora(Date data) {
		if (data == null) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
}
