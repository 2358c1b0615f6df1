/*
 * Holds one permission entry from the login: the feature id, an optional contract code, whether
 * access is granted, whether the option is hidden, and the block message. Equality depends only on
 * the feature id and contract code. A set or map therefore keeps one entry per pair, whatever the
 * other fields say.
 */
package br.com.lannevio.login;

import java.io.Serializable;
import java.util.Objects;

/**
 * Permissão do usuário logado para uma funcionalidade, geral ou de um contrato (cdContrato).
 */
public class UsuarioAcessoTO implements Serializable {

    private int idFuncionalidade;

    private String cdContrato;

    private boolean hasPermissao;

    private boolean fgOcultar;

    private String msgBloqueio;

    public int getIdFuncionalidade() {
        return idFuncionalidade;
    }

    public void setIdFuncionalidade(int idFuncionalidade) {
        this.idFuncionalidade = idFuncionalidade;
    }

    public String getCdContrato() {
        return cdContrato;
    }

    public void setCdContrato(String cdContrato) {
        this.cdContrato = cdContrato;
    }

    public boolean isHasPermissao() {
        return hasPermissao;
    }

    public void setHasPermissao(boolean hasPermissao) {
        this.hasPermissao = hasPermissao;
    }

    public boolean isFgOcultar() {
        return fgOcultar;
    }

    public void setFgOcultar(boolean fgOcultar) {
        this.fgOcultar = fgOcultar;
    }

    public String getMsgBloqueio() {
        return msgBloqueio;
    }

    public void setMsgBloqueio(String msgBloqueio) {
        this.msgBloqueio = msgBloqueio;
    }

    /**
     * Mesma funcionalidade no mesmo contrato: o ProcessoLogin troca o acesso antigo pelo novo.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UsuarioAcessoTO)) return false;
        UsuarioAcessoTO outro = (UsuarioAcessoTO) o;
        // Objects.equals lets two null contract codes match, so two contract-less entries for the
        // same feature are equal; the permission flags and the message are not compared.
        return idFuncionalidade == outro.idFuncionalidade && Objects.equals(cdContrato, outro.cdContrato);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields that equals compares, so HashSet and HashMap lookups agree
        // with equals. For example, feature 5 with a null contract always hashes the same.
        return Objects.hash(idFuncionalidade, cdContrato);
    }
}
