/*
 * Holds a reply with a protocol, a date and an alert, with unknown keys ignored. The date is
 * parsed by DateDeserializer, and the class offers getters only. It is Serializable, so it fits in
 * a Bundle, and PARAM is a constant key string.
 */
package br.com.lannevio.cassi.atualizacaocadastral.to;

import br.com.lannevio.util.DateDeserializer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CadastroConfirmacaoTO implements Serializable {
    public static final String PARAM = "cadastroConfirmacaoViaParam";

    private String protocolo;

    @JsonDeserialize(using = DateDeserializer.class)
    private Date data;

    private String alerta;

    public String getProtocolo() {
        return protocolo;
    }

    public String getAlerta() {
        return alerta;
    }

    public Date getData() {
        return data;
    }
}
