package br.com.lannevio.to;

import java.io.Serializable;

/**
 * Cidade na busca por região do guia médico ("cidades.php": {"codigo_IBGE", "nome"}). Preenchido por JSONUtils.parseJsonObjectToObject,
 * por isso os campos têm os nomes das chaves JSON.
 */
public class CidadeTO implements Serializable {

    private String codigo_IBGE;

    private String nome;

    public String getCodigo_IBGE() {
        return codigo_IBGE;
    }

    public String getNome() {
        return nome;
    }
}
