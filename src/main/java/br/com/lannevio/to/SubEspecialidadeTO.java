package br.com.lannevio.to;

import java.io.Serializable;

/**
 * Subespecialidade do guia médico ("sub_especialidades.php": {"cod_legado", "descricao"}). Preenchido por JSONUtils.parseJsonObjectToObject,
 * por isso os campos têm os nomes das chaves JSON.
 */
public class SubEspecialidadeTO implements Serializable {

    private String cod_legado;

    private String descricao;

    public String getCod_legado() {
        return cod_legado;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
