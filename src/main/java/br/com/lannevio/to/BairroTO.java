package br.com.lannevio.to;

import java.io.Serializable;

/**
 * Bairro na busca por região do guia médico ("bairros.php": {"bairro", "lat", "lon"}). Preenchido por JSONUtils.parseJsonObjectToObject,
 * por isso os campos têm os nomes das chaves JSON.
 */
public class BairroTO implements Serializable {

    private String bairro;

    private String lat;

    private String lon;

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
