package br.com.lannevio.to;

import java.io.Serializable;

/**
 * Estado na busca por região do guia médico ("estados.php": {"uf", "nome"}). Preenchido por
 * JSONUtils.parseJsonObjectToObject, por isso os campos têm os nomes das chaves JSON.
 */
public class EstadoTO implements Serializable {

    private String uf;

    private String nome;

    public String getUf() {
        return uf;
    }

    public String getNome() {
        return nome;
    }
}
