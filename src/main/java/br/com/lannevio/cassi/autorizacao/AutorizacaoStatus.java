/*
 * Status of an authorization, with an id, color text, description and icon. Jackson and Gson both
 * map it from the same uppercase keys, and it is Serializable. Equality depends on the id alone.
 */
package br.com.lannevio.cassi.autorizacao;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AutorizacaoStatus implements Serializable {

    @JsonProperty("STATUS_ID")
    @SerializedName("STATUS_ID")
    private Long id;

    @JsonProperty("STATUS_COR")
    @SerializedName("STATUS_COR")
    private String cor;

    @JsonProperty("STATUS_DESC")
    @SerializedName("STATUS_DESC")
    private String descricao;

    @JsonProperty("STATUS_ICONE")
    @SerializedName("STATUS_ICONE")
    private Integer icone;

    public AutorizacaoStatus() {
    }

    public AutorizacaoStatus(String cor, String descricao, Integer icone, Long id) {
        this.cor = cor;
        this.descricao = descricao;
        this.icone = icone;
        this.id = id;
    }

    public AutorizacaoStatus(Long id) {
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public Integer getIcone() {
        return icone;
    }

    public void setIcone(Integer icone) {
        this.icone = icone;
    }

    @Override
    public boolean equals(Object o) {

        if (o == null) {
            return false;
        }

        if (!(o instanceof AutorizacaoStatus)) {
            return false;
        }

        // Only ids are compared, so two statuses with id 3 but different colors are equal. A null
        // id on the other object makes the result false, even when this id is null too.
        Long id = ((AutorizacaoStatus) o).id;

        if (id == null) {
            return false;
        }

        return id.equals(this.id);
    }

    public Long getId() {
        return id;
    }

    public String getCor() {
        return cor;
    }
}
