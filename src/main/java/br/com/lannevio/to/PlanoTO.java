package br.com.lannevio.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Plano da operadora no guia médico. Os campos têm os nomes das chaves JSON do serviço, pois
 * também são preenchidos por JSONUtils.parseJsonObjectToObject (por nome de campo). Um plano com
 * id nulo é um cabeçalho de seção na listagem.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlanoTO implements Serializable {

    @JsonProperty("id")
    private String id;

    @JsonProperty("codigo_legado")
    private String codigo_legado;

    @JsonProperty("descricao")
    private String descricao;

    @JsonProperty("registro_plano_ANS")
    private String registro_plano_ANS;

    @JsonProperty("situacao_plano_comercializacao")
    private String situacao_plano_comercializacao;

    @JsonProperty("classificacao_fins_comercializacao")
    private String classificacao_fins_comercializacao;

    /**
     * "S" quando o plano tem subplanos.
     */
    @JsonProperty("subplano")
    private String subplano;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCodigo_legado() {
        return codigo_legado;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getRegistro_plano_ANS() {
        return registro_plano_ANS;
    }

    public String getSituacao_plano_comercializacao() {
        return situacao_plano_comercializacao;
    }

    public String getClassificacao_fins_comercializacao() {
        return classificacao_fins_comercializacao;
    }

    public boolean hasSubplano() {
        return "S".equalsIgnoreCase(subplano);
    }
}
