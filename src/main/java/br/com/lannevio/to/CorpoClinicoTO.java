package br.com.lannevio.to;

import java.io.Serializable;

/**
 * Profissional do corpo clínico de um prestador ("corpo_clinico_cpf.php": {"nome_corpo_clinico",
 * "descricao"}). Preenchido por JSONUtils.parseJsonObjectToObject,
 * por isso os campos têm os nomes das chaves JSON.
 */
public class CorpoClinicoTO implements Serializable {

    private String nome_corpo_clinico;

    private String descricao;

    public String getNome_corpo_clinico() {
        return nome_corpo_clinico;
    }

    public String getDescricao() {
        return descricao;
    }
}
