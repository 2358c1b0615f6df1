package br.com.lannevio.to;

import java.io.Serializable;

/**
 * Tipo de prestador do guia médico ("tipo_prestador.php": {"classe", "descricao"}). Preenchido por JSONUtils.parseJsonObjectToObject,
 * por isso os campos têm os nomes das chaves JSON.
 */
public class TipoPrestadorTO implements Serializable {

    private String classe;

    private String descricao;

    public String getClasse() {
        return classe;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
