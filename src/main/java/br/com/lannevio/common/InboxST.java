/*
 * Defines inbox message states decoded from their ordinal, and picks the status icon for a
 * message.
 */
package br.com.lannevio.common;

import br.com.lannevio.to.InboxTO;

import com.bradebex.cassi.R;

public enum InboxST {
    PENDENTE,
    ENVIADO,
    CANCELADO,
    LIDO,
    ERRO,
    RESPONDIDO,
    CLICADO;

    /**
     * Constant order is the mapping: 0 gives PENDENTE, 3 gives LIDO and 6 gives CLICADO, while
     * null or 7 and above give ENVIADO.
     */
    public static InboxST parse(Integer integer) {
        if(integer != null && integer < InboxST.values().length) {
            return InboxST.values()[integer];
        } else {
            return InboxST.ENVIADO;
        }
    }

    /**
     * For example, a DM with status ENVIADO gets message_new_star, while any other status, even
     * PENDENTE, keeps a read icon.
     */
    public static int getImageStatus(InboxTO inboxTO) {
        int res = inboxTO.getTipoEnvioAsEnvioInboxTP() == EnvioInboxTP.DM ? R.drawable.icon_label_message_read_star : R.drawable.icon_label_message_read;

        if (inboxTO.getSituacaoAsInboxTP() == InboxST.ENVIADO) {
            res = R.drawable.icon_label_message_new;
            if (inboxTO.getTipoEnvioAsEnvioInboxTP() == EnvioInboxTP.DM) {
                res = R.drawable.icon_label_message_new_star;
            }
        }

        return res;
    }

}
