package br.com.lannevio.to;

import java.io.Serializable;

/**
 * Outra especialidade de um prestador ("outras_especialidades_cpf.php": {"descricao", "dsEndereco"}). Preenchido por JSONUtils.parseJsonObjectToObject,
 * por isso os campos têm os nomes das chaves JSON.
 */
public class OutrasEspecialidadesTO implements Serializable {

    private String descricao;

    private String dsEndereco;

    public String getDescricao() {
        return descricao;
    }

    public String getDsEndereco() {
        return dsEndereco;
    }
}
