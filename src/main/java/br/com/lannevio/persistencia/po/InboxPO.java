package br.com.lannevio.persistencia.po;

import br.com.lannevio.to.InboxTO;

/**
 * Linha da tabela que guarda um InboxTO.
 */
public class InboxPO {

    private final InboxTO inboxTO;

    public InboxPO(InboxTO inboxTO) {
        this.inboxTO = inboxTO;
    }

    public InboxTO getInboxTO() {
        return inboxTO;
    }
}
