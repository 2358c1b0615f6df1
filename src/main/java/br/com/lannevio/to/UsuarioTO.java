package br.com.lannevio.to;

import java.io.Serializable;
import java.util.Date;

/**
 * Usuário logado e suas credenciais (gravado pelo UsuarioDAO). Também é o parâmetro do
 * ProcessoLogin: login e senha digitados, ou token e idUsuario do segundo fator.
 */
public class UsuarioTO implements Serializable {

    private String login;

    private String senha;

    private String nome;

    private String matricula;

    private String matriculaAntiga;

    /**
     * Código da empresa (EMP_ID do login), enviado nas consultas do guia médico.
     */
    private String empresa;

    private String idPlano;

    private String plano;

    /**
     * Código do segundo fator de autenticação.
     */
    private String token;

    private String idUsuario;

    /**
     * Última vez em que o login foi validado no servidor.
     */
    private Date dtUltimaValidacao;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getMatricula() {
        return matricula;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public String getMatriculaAntiga() {
        return matriculaAntiga;
    }

    public void setMatriculaAntiga(String matriculaAntiga) {
        this.matriculaAntiga = matriculaAntiga;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getIdPlano() {
        return idPlano;
    }

    public void setIdPlano(String idPlano) {
        this.idPlano = idPlano;
    }

    public String getPlano() {
        return plano;
    }

    public void setPlano(String plano) {
        this.plano = plano;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public Date getDtUltimaValidacao() {
        return dtUltimaValidacao;
    }

    public void setDtUltimaValidacao(Date dtUltimaValidacao) {
        this.dtUltimaValidacao = dtUltimaValidacao;
    }
}
