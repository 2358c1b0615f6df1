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
 * Datas dos serviços em texto: "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" ou "dd/MM/yyyy"; um número é
 * lido como milissegundos. Texto vazio vira null.
 */
public class DateDeserializer extends JsonDeserializer<Date> {

    private static final String[] FORMATOS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd/MM/yyyy"};

    @Override
    public Date deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        if (parser.getCurrentToken().isNumeric()) {
            return new Date(parser.getLongValue());
        }
        String texto = parser.getText();
        if (texto == null || texto.trim().isEmpty()) {
            return null;
        }
        for (String formato : FORMATOS) {
            SimpleDateFormat sdf = new SimpleDateFormat(formato, Locale.US);
            sdf.setLenient(false);
            try {
                return sdf.parse(texto.trim());
            } catch (ParseException ignore) {
                // tenta o próximo formato
            }
        }
        throw context.weirdStringException(texto, Date.class, "data fora dos formatos aceitos");
    }
}
