package br.com.lannevio.to;

import java.util.Date;

/**
 * Datas da última sincronização com o servidor (gravadas pelo SincronizacaoDAO).
 */
public class SincronizacaoTO {

    /**
     * Última sincronização da inbox; o login a zera para recarregar as mensagens.
     */
    private Date inbox;

    public Date getInbox() {
        return inbox;
    }

    public void setInbox(Date inbox) {
        this.inbox = inbox;
    }
}
