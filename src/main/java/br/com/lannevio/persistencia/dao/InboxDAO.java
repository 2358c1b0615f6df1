package br.com.lannevio.persistencia.dao;

import android.content.ContentValues;
import android.content.Context;

import br.com.lannevio.common.EnvioInboxTP;
import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.persistencia.po.InboxPO;
import br.com.lannevio.to.InboxTO;

/**
 * Mensagens da caixa de entrada guardadas no aparelho.
 */
public class InboxDAO {

    private final DatabaseHelper helper;

    public InboxDAO(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    public void create(InboxPO inboxPO) {
        InboxTO inboxTO = inboxPO.getInboxTO();
        EnvioInboxTP tipoEnvio = inboxTO.getTipoEnvioAsEnvioInboxTP();

        ContentValues values = new ContentValues();
        if (tipoEnvio != null) {
            values.put("tipo_envio", tipoEnvio.ordinal());
        } else {
            values.putNull("tipo_envio");
        }
        values.put("json", DatabaseHelper.toJson(inboxTO));
        helper.getWritableDatabase().insert(DatabaseHelper.TB_INBOX, null, values);
    }

    /**
     * Apaga as mensagens diretas (DM), que são do usuário logado.
     */
    public void removeDM() {
        helper.getWritableDatabase().delete(DatabaseHelper.TB_INBOX, "tipo_envio = ?",
                new String[]{String.valueOf(EnvioInboxTP.DM.ordinal())});
    }
}
