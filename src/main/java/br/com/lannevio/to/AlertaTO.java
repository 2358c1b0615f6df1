package br.com.lannevio.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Crítica devolvida pelo serviço de login e de senha (lista "criticas" do retorno).
 * O código "503" indica serviço indisponível. Vai em ArrayList para o CriticaFrag, por isso é
 * Serializable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlertaTO extends CriticaTO {
}
