/*
 * Stores inbox messages as JSON with their send type as a number, lists them newest first and
 * deletes only the direct messages. The send type is stored by enum ordinal, so the stored rows
 * depend on the order of EnvioInboxTP's constants.
 */
package br.com.lannevio.persistencia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.lannevio.common.EnvioInboxTP;
import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.persistencia.po.InboxPO;
import br.com.lannevio.to.InboxTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Mensagens da caixa de entrada guardadas no aparelho.
 */
public class InboxDAO {

    /**
     * Shared helper from getInstance.
     */
    private final DatabaseHelper helper;

    public InboxDAO(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    public void create(InboxPO inboxPO) {
        InboxTO inboxTO = inboxPO.getInboxTO();
        EnvioInboxTP tipoEnvio = inboxTO.getTipoEnvioAsEnvioInboxTP();

        ContentValues values = new ContentValues();
        if (tipoEnvio != null) {
            // Reordering or adding constants in EnvioInboxTP changes which stored rows removeDM
            // matches.
            values.put("tipo_envio", tipoEnvio.ordinal());
        } else {
            // A NULL send type never equals the argument in removeDM, so such messages are kept.
            values.putNull("tipo_envio");
        }
        values.put("json", DatabaseHelper.toJson(inboxTO));
        helper.getWritableDatabase().insert(DatabaseHelper.TB_INBOX, null, values);
    }

    /**
     * Apaga as mensagens diretas (DM), que são do usuário logado.
     */
    public void removeDM() {
        // The text argument is converted to a number for the comparison because the column has
        // INTEGER affinity.
        helper.getWritableDatabase().delete(DatabaseHelper.TB_INBOX, "tipo_envio = ?",
                new String[]{String.valueOf(EnvioInboxTP.DM.ordinal())});
    }

    /**
     * Todas as mensagens, da mais nova para a mais antiga.
     */
    public List<InboxTO> findAll() {
        List<InboxTO> lista = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TB_INBOX,
                new String[]{"json"}, null, null, null, null, "_id DESC")) {
            while (cursor.moveToNext()) {
                lista.add(DatabaseHelper.fromJson(cursor.getString(0), InboxTO.class));
            }
        }
        return lista;
    }
}
