package br.com.lannevio.to;

import java.io.Serializable;

/**
 * Contrato do usuário logado, montado a partir do nó "contrato" do login (CODIGO, NOME, ATIVO).
 * Passado em "contratoTOParam".
 */
public class ContratoTO implements Serializable {

    private String cdContrato;

    private String descricao;

    /**
     * Valor de ATIVO no login.
     */
    private Integer status;

    public String getCdContrato() {
        return cdContrato;
    }

    public void setCdContrato(String cdContrato) {
        this.cdContrato = cdContrato;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
