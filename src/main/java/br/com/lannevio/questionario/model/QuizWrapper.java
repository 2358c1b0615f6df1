package br.com.lannevio.questionario.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Item de "Pesquisa/obterPesquisaCompletaComUsuario" (lido pelo Jackson dentro do
 * RetornoMensageriaWS): só interessa saber se o usuário já respondeu a pesquisa.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuizWrapper {

    @JsonProperty("preenchida")
    private boolean preenchida;

    public boolean getPreenchida() {
        return preenchida;
    }
}
