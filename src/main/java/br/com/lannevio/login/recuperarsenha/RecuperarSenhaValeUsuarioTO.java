package br.com.lannevio.login.recuperarsenha;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Item da resposta das duas etapas de RecuperaSenhaVale; só o status e as críticas são lidos.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecuperarSenhaValeUsuarioTO implements Serializable {
}
