/*
 * Wrapper handed to NotificacaoInboxDAO.create, which reads the TO's functionality id for its
 * filter column and stores the whole TO as JSON.
 */
package br.com.lannevio.persistencia.po;

import br.com.lannevio.to.NotificacaoInboxTO;

/**
 * Linha da tabela que guarda um NotificacaoInboxTO.
 */
public class NotificacaoInboxPO {

    private final NotificacaoInboxTO notificacaoInboxTO;

    public NotificacaoInboxPO(NotificacaoInboxTO notificacaoInboxTO) {
        this.notificacaoInboxTO = notificacaoInboxTO;
    }

    public NotificacaoInboxTO getNotificacaoInboxTO() {
        return notificacaoInboxTO;
    }
}
