package br.com.lannevio.login.recuperarsenha;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Resposta do recuperarSenha da operadora 19: o e-mail para onde as instruções foram enviadas.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecuperarSenhaUsuarioTO implements Serializable {

    private String emailBeneficiario;

    public String getEmailBeneficiario() {
        return emailBeneficiario;
    }
}
