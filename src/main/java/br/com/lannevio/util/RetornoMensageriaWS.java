package br.com.lannevio.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Resposta dos serviços da mensageria (boletos, carteirinha, cadastro, pesquisas...):
 * {"status": true|false, "data": [T...], "mensagem": "...", "criticas": [C...], "dataAlerta": "..."}.
 * Montada com constructParametricType(RetornoMensageriaWS.class, T.class, C.class).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RetornoMensageriaWS<T, C> extends RetornoListaComCriticaGenericWS<T, C> {

    /**
     * Texto HTML de aviso (ex.: rodapé da lista de boletos).
     */
    @JsonProperty("dataAlerta")
    private String dataAlerta;

    public String getDataAlerta() {
        return dataAlerta;
    }
}
