package br.com.lannevio.publicacoes.model;

import java.io.Serializable;

/**
 * Tipo de postagem que a lista de publicações mostra (id configurado por operadora).
 */
public class TipoPostagem implements Serializable {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
