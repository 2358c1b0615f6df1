package br.com.lannevio.persistencia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.persistencia.po.SubmitRequestPO;
import br.com.lannevio.to.SubmitRequestTO;

/**
 * Requisições POST ainda não enviadas (fila do BackupWorker). A chave é o _id da linha, que o
 * worker guarda no id do TO.
 */
public class SubmitRequestDAO {

    private final DatabaseHelper helper;

    public SubmitRequestDAO(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    /**
     * Grava a requisição e devolve o _id da nova linha.
     */
    public long create(SubmitRequestPO submitRequestPO) {
        ContentValues values = new ContentValues();
        values.put("json", DatabaseHelper.toJson(submitRequestPO.getSubmitRequestTO()));
        return helper.getWritableDatabase().insert(DatabaseHelper.TB_SUBMIT_REQUEST, null, values);
    }

    /**
     * Requisições pendentes, na ordem de gravação; o id de cada TO é o _id da sua linha.
     */
    public List<SubmitRequestPO> findAll() {
        List<SubmitRequestPO> lista = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TB_SUBMIT_REQUEST,
                new String[]{"_id", "json"}, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                SubmitRequestTO submitRequestTO = DatabaseHelper.fromJson(cursor.getString(1), SubmitRequestTO.class);
                submitRequestTO.setId(cursor.getInt(0));
                lista.add(new SubmitRequestPO(submitRequestTO));
            }
        }
        return lista;
    }

    public void removeByPK(SubmitRequestPO submitRequestPO) {
        helper.getWritableDatabase().delete(DatabaseHelper.TB_SUBMIT_REQUEST, "_id = ?",
                new String[]{String.valueOf(submitRequestPO.getSubmitRequestTO().getId())});
    }
}
