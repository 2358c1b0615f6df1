package br.com.lannevio.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Endereço devolvido pela consulta de CEP (item de "data" do retorno). Bairro e logradouro podem
 * vir vazios em CEPs gerais de cidade.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CepTO {

    @JsonProperty("uf")
    private String uf;

    @JsonProperty("cidade")
    private String cidade;

    @JsonProperty("bairro")
    private String bairro;

    @JsonProperty("logradouro")
    private String logradouro;

    public String getUf() {
        return uf;
    }

    public String getCidade() {
        return cidade;
    }

    public String getBairro() {
        return bairro;
    }

    public String getLogradouro() {
        return logradouro;
    }
}
