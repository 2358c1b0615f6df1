package br.com.lannevio.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Resposta padrão dos serviços com lista de dados e lista de críticas:
 * {"status": true|false, "data": [T...], "mensagem": "...", "criticas": [C...]}.
 * Lida pelo Jackson (ProcessoConfiguracao.mapper) e pelo Gson (Retrofit).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RetornoListaComCriticaGenericWS<T, C> extends RetornoSemListaGenericaCriticaWS<List<T>, C> {
}
