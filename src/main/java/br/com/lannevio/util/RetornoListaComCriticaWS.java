package br.com.lannevio.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Resposta dos serviços com lista de dados: {"status": true|false, "data": [T...]}, com as
 * críticas sem tipo. Lida pelo Jackson (ProcessoConfiguracao.mapper) e pelo Gson (Retrofit).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RetornoListaComCriticaWS<T> extends RetornoListaComCriticaGenericWS<T, Object> {
}
