package br.com.lannevio.to;

import java.io.Serializable;

/**
 * Especialidade do guia médico ("especialidades.php": {"codigo_CBO", "descricao", "subspec"};
 * subspec é o número de subespecialidades). Preenchido por JSONUtils.parseJsonObjectToObject,
 * por isso os campos têm os nomes das chaves JSON.
 */
public class EspecialidadeTO implements Serializable {

    private String codigo_CBO;

    private String descricao;

    private String subspec;

    public String getCodigo_CBO() {
        return codigo_CBO;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getSubspec() {
        return subspec;
    }

    /**
     * Número de subespecialidades; 0 quando não informado ou inválido.
     */
    public int getSubspecAsInt() {
        try {
            return subspec == null ? 0 : Integer.parseInt(subspec.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
