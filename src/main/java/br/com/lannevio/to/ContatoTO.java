package br.com.lannevio.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import br.com.lannevio.common.IconeContatoTP;
import br.com.lannevio.contato.Iconable;

/**
 * Contato da operadora (serviço "contatos"), gravado pelo ContatoDAO e passado entre telas em
 * "contatoTOParam".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContatoTO implements Serializable, Iconable {

    /**
     * Chave do contato (ContatoDAO.findByPK e o idRegistroParam dos banners/push).
     */
    @JsonProperty("id")
    private String id;

    @JsonProperty("nome")
    private String nome;

    /**
     * Código de IconeContatoTP.
     */
    @JsonProperty("icone")
    private int icone;

    /**
     * Canais do contato (ContatoItensActivity).
     */
    @JsonProperty("itens")
    private List<ItemContatoTO> itens = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public int getIcone() {
        return icone;
    }

    public List<ItemContatoTO> getItens() {
        return itens;
    }

    @Override
    public int getIconeResource() {
        IconeContatoTP tp = IconeContatoTP.parse(icone);
        return tp != null ? tp.getrIdImagem() : 0;
    }

    @Override
    public String getLabel() {
        return nome;
    }

    /**
     * Um canal: tipo "telefone", "email" ou "link", o texto mostrado e o valor (número, endereço ou URL).
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ItemContatoTO implements Serializable {

        @JsonProperty("tipo")
        private String tipo;

        @JsonProperty("descricao")
        private String descricao;

        @JsonProperty("valor")
        private String valor;

        public String getTipo() {
            return tipo;
        }

        public String getDescricao() {
            return descricao;
        }

        public String getValor() {
            return valor;
        }
    }
}
