package br.com.lannevio.to;

import br.com.lannevio.common.EnvioInboxTP;
import br.com.lannevio.common.InboxST;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * Mensagem da caixa de entrada (gravada pelo InboxDAO).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InboxTO {

    private String codigo;

    private String mensagem;

    private Date dtEnvio;

    /**
     * Ordinal de InboxST.
     */
    private Integer situacao;

    /**
     * Ordinal de EnvioInboxTP.
     */
    private Integer tipoEnvio;

    /**
     * Preenche a mensagem local de boas-vindas: ainda não lida e enviada agora.
     */
    public void fillBoasVindas(String mensagem) {
        this.codigo = "-1";
        this.mensagem = mensagem;
        this.dtEnvio = new Date();
        this.situacao = InboxST.ENVIADO.ordinal();
    }

    @JsonIgnore
    public InboxST getSituacaoAsInboxTP() {
        return InboxST.parse(situacao);
    }

    /**
     * Null quando o tipo não foi informado ou é desconhecido.
     */
    @JsonIgnore
    public EnvioInboxTP getTipoEnvioAsEnvioInboxTP() {
        if (tipoEnvio == null || tipoEnvio < 0 || tipoEnvio >= EnvioInboxTP.values().length) {
            return null;
        }
        return EnvioInboxTP.values()[tipoEnvio];
    }

    public String getCodigo() {
        return codigo;
    }

    public String getMensagem() {
        return mensagem;
    }

    public Date getDtEnvio() {
        return dtEnvio;
    }

    public Integer getSituacao() {
        return situacao;
    }

    public Integer getTipoEnvio() {
        return tipoEnvio;
    }

    public void setTipoEnvio(Integer tipoEnvio) {
        this.tipoEnvio = tipoEnvio;
    }
}
