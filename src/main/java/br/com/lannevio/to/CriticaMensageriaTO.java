package br.com.lannevio.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Crítica devolvida pelos serviços da mensageria (lista "criticas" do RetornoMensageriaWS).
 * Também lida pelo Gson em chamadas Retrofit (carteirinha do dashboard).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CriticaMensageriaTO extends CriticaTO {
}
