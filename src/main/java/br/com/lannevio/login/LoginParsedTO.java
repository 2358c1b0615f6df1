/*
 * Carries the parsed login result as a plain Serializable bean with no logic of its own.
 * ProcessoLogin fills it through the setters, and later steps read it back through the getters.
 */
package br.com.lannevio.login;

import br.com.lannevio.to.CarteirinhaLayoutTO;
import br.com.lannevio.to.ContratoTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.UsuarioTO;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;
import java.util.List;

/**
 * Resultado do login já interpretado pelo ProcessoLogin: usuário logado, grupo familiar, contratos,
 * layouts de carteirinha e acessos. Gravado pelo UsuarioDAO.persisteLogin e passado em
 * "loginParsedPAram"/"loginParsedTO".
 */
public class LoginParsedTO implements Serializable {

    /**
     * Any field whose setter was never called stays null. Each field's type must itself be
     * Serializable for this object to be written into an Intent extra; otherwise serialization
     * fails with NotSerializableException.
     */
    private UsuarioTO usuarioLogado;

    /**
     * The list setters store the caller's list as given, without copying it, so later changes the
     * caller makes to that list also show here.
     */
    private List<GrupoFamiliaTO> grupoList;

    private List<ContratoTO> contratoTOList;

    private List<CarteirinhaLayoutTO> carteirinhaLayoutTOList;

    /**
     * Holds one entry per feature and contract pair, since UsuarioAcessoTO.equals compares only
     * those two fields.
     */
    private List<UsuarioAcessoTO> usuarioAcessoTOList;

    private ProcessoLogin.Agente agente;

    /**
     * Nó "mosia" do login (dados do chat).
     */
    private JsonNode infoMosia;

    /**
     * Both flags default to false when their setters are never called.
     */
    private boolean precisaAlterarSenha;

    private boolean primeiroAcesso;

    public UsuarioTO getUsuarioLogado() {
        return usuarioLogado;
    }

    public void setUsuarioLogado(UsuarioTO usuarioLogado) {
        this.usuarioLogado = usuarioLogado;
    }

    public List<GrupoFamiliaTO> getGrupoList() {
        return grupoList;
    }

    public void setGrupoList(List<GrupoFamiliaTO> grupoList) {
        this.grupoList = grupoList;
    }

    public List<ContratoTO> getContratoTOList() {
        return contratoTOList;
    }

    public void setContratoTOList(List<ContratoTO> contratoTOList) {
        this.contratoTOList = contratoTOList;
    }

    public List<CarteirinhaLayoutTO> getCarteirinhaLayoutTOList() {
        return carteirinhaLayoutTOList;
    }

    public void setCarteirinhaLayoutTOList(List<CarteirinhaLayoutTO> carteirinhaLayoutTOList) {
        this.carteirinhaLayoutTOList = carteirinhaLayoutTOList;
    }

    public List<UsuarioAcessoTO> getUsuarioAcessoTOList() {
        return usuarioAcessoTOList;
    }

    public void setUsuarioAcessoTOList(List<UsuarioAcessoTO> usuarioAcessoTOList) {
        this.usuarioAcessoTOList = usuarioAcessoTOList;
    }

    public ProcessoLogin.Agente getAgente() {
        return agente;
    }

    public void setAgente(ProcessoLogin.Agente agente) {
        this.agente = agente;
    }

    public JsonNode getInfoMosia() {
        return infoMosia;
    }

    public void setInfoMosia(JsonNode infoMosia) {
        this.infoMosia = infoMosia;
    }

    public boolean isPrecisaAlterarSenha() {
        return precisaAlterarSenha;
    }

    public void setPrecisaAlterarSenha(boolean precisaAlterarSenha) {
        this.precisaAlterarSenha = precisaAlterarSenha;
    }

    public boolean isPrimeiroAcesso() {
        return primeiroAcesso;
    }

    public void setPrimeiroAcesso(boolean primeiroAcesso) {
        this.primeiroAcesso = primeiroAcesso;
    }
}
