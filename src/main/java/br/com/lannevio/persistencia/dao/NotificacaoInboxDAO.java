/*
 * Keeps received notifications as rows that hold the functionality id in its own column next to
 * the JSON of the whole TO, so filters need no JSON parsing. create adds one row per notification.
 * countByFuncionalidade and removeByFunciolidade match that column against the same
 * FuncionalidadeTP code, so after a removal the count for that functionality is zero.
 */
package br.com.lannevio.persistencia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.persistencia.po.NotificacaoInboxPO;
import br.com.lannevio.to.NotificacaoInboxTO;

/**
 * Notificações recebidas ainda não vistas; contadas por funcionalidade para os badges do
 * dashboard.
 */
public class NotificacaoInboxDAO {

    private final DatabaseHelper helper;

    public NotificacaoInboxDAO(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    public void create(NotificacaoInboxPO notificacaoInboxPO) {
        NotificacaoInboxTO notificacaoInboxTO = notificacaoInboxPO.getNotificacaoInboxTO();

        ContentValues values = new ContentValues();
        // This column is what the count and delete filters below match; the JSON alone could not
        // be filtered in SQL.
        values.put("id_funcionalidade", notificacaoInboxTO.getIdFuncionalidade());
        values.put("json", DatabaseHelper.toJson(notificacaoInboxTO));
        helper.getWritableDatabase().insert(DatabaseHelper.TB_NOTIFICACAO_INBOX, null, values);
    }

    public int countByFuncionalidade(FuncionalidadeTP funcionalidadeTP) {
        // queryNumEntries runs a COUNT with this where clause and returns a long, narrowed to int
        // here; for example three rows with id_funcionalidade 5 and a TP whose code is 5 give 3.
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(),
                DatabaseHelper.TB_NOTIFICACAO_INBOX, "id_funcionalidade = ?",
                new String[]{String.valueOf(funcionalidadeTP.getCodigo())});
    }

    public void removeByFunciolidade(FuncionalidadeTP funcionalidadeTP) {
        helper.getWritableDatabase().delete(DatabaseHelper.TB_NOTIFICACAO_INBOX, "id_funcionalidade = ?",
                new String[]{String.valueOf(funcionalidadeTP.getCodigo())});
    }
}
