package br.com.lannevio.login;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Nó de um beneficiário no retorno do login (o JSON guardado em GrupoFamiliaTO.jsonRetornoLogin).
 * Os campos públicos têm os nomes das chaves do login, que o Jackson e o Gson usam direto; os
 * getters servem ao código Java.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class LoginTO implements Serializable {

    public String LOGIN;

    public String MATRI;

    public String TIT_MAT;

    public String CPF;

    public String ID_SISTEMA_INTERNO;

    public String META_LOGIN;

    public String NICKNAME;

    /**
     * "proponente" esconde o chat.
     */
    public String TIPOUSER;

    public String CONV_DESC;

    public String TEL;

    public String TEL_CELULAR;

    public String SESSAO_DE_ACESSO;

    public String getLOGIN() {
        return LOGIN;
    }

    public String getMATRI() {
        return MATRI;
    }

    public String getTIT_MAT() {
        return TIT_MAT;
    }

    public String getCPF() {
        return CPF;
    }

    public String getID_SISTEMA_INTERNO() {
        return ID_SISTEMA_INTERNO;
    }

    public String getMETA_LOGIN() {
        return META_LOGIN;
    }

    public String getNICKNAME() {
        return NICKNAME;
    }

    public String getTIPOUSER() {
        return TIPOUSER;
    }

    public String getCONV_DESC() {
        return CONV_DESC;
    }

    public String getTEL() {
        return TEL;
    }

    public String getTEL_CELULAR() {
        return TEL_CELULAR;
    }

    public String getSESSAO_DE_ACESSO() {
        return SESSAO_DE_ACESSO;
    }
}
