/*
 * Turns a JSON date value into a Date. Blank text gives null, all-digit text is read as epoch
 * milliseconds, and other text is parsed as a date-time or a date only. A parse failure becomes an
 * IOException.
 */
package br.com.lannevio.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lê as datas do servidor: "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" ou milissegundos.
 */
public class DateDeserializer extends JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        String texto = parser.getValueAsString();
        if (texto == null || texto.trim().isEmpty()) {
            return null;
        }
        if (texto.matches("\\d+")) {
            return new Date(Long.parseLong(texto));
        }
        // Text of exactly ten characters, the length of a date-only value, takes the shorter
        // pattern.
        String formato = texto.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
            // No zone is set, so the device's default time zone applies.
            return new SimpleDateFormat(formato, Locale.ROOT).parse(texto);
        } catch (ParseException e) {
            throw new IOException("Data inválida: " + texto, e);
        }
    }
}
