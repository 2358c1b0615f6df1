package br.com.lannevio.to;

import br.com.lannevio.common.EnvioInboxTP;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Conteúdo de um push (extra "br.com.lannevio.Data"), no formato
 * {"id": codigo, "alert": mensagem, "title": ..., "tipo": tipoEnvio, "idf": idFuncionalidade, ...}.
 * Gravado pelo NotificacaoInboxDAO para os contadores do dashboard.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificacaoInboxTO {

    /**
     * Código da mensagem; também é o id da notificação, por isso precisa ser um inteiro.
     */
    @JsonProperty("id")
    private String codigo;

    @JsonProperty("alert")
    private String mensagem = "";

    @JsonProperty("title")
    private String title = "";

    /**
     * Ordinal de EnvioInboxTP.
     */
    @JsonProperty("tipo")
    private int tipoEnvio;

    @JsonProperty("idf")
    private String idFuncionalidade;

    @JsonProperty("idFuncionalidadeAlternativa")
    private int idFuncionalidadeAlternativa;

    @JsonProperty("idCampanha")
    private String idCampanha;

    /**
     * Final do token de push do destinatário; outro aparelho invalida o token.
     */
    @JsonProperty("token")
    private String token;

    /**
     * Null para um tipo desconhecido.
     */
    @JsonIgnore
    public EnvioInboxTP getTipoEnvioAsEnvioInboxTP() {
        if (tipoEnvio < 0 || tipoEnvio >= EnvioInboxTP.values().length) {
            return null;
        }
        return EnvioInboxTP.values()[tipoEnvio];
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public String getTitle() {
        return title;
    }

    public int getTipoEnvio() {
        return tipoEnvio;
    }

    public void setTipoEnvio(int tipoEnvio) {
        this.tipoEnvio = tipoEnvio;
    }

    public String getIdFuncionalidade() {
        return idFuncionalidade;
    }

    public void setIdFuncionalidade(String idFuncionalidade) {
        this.idFuncionalidade = idFuncionalidade;
    }

    public int getIdFuncionalidadeAlternativa() {
        return idFuncionalidadeAlternativa;
    }

    public String getIdCampanha() {
        return idCampanha;
    }

    public String getToken() {
        return token;
    }
}
