package br.com.lannevio.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Banner do carrossel do dashboard. A imagem é relativa a urlBaseArquivo + "carrossel/"; o toque
 * abre a funcionalidade idFuncionalidade, com idRegistro em "idRegistroParam".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarrosselTO {

    @JsonProperty("imagem")
    private String imagem;

    @JsonProperty("idFuncionalidade")
    private String idFuncionalidade;

    @JsonProperty("idRegistro")
    private String idRegistro;

    public String getImagem() {
        return imagem;
    }

    public String getIdFuncionalidade() {
        return idFuncionalidade;
    }

    public String getIdRegistro() {
        return idRegistro;
    }
}
