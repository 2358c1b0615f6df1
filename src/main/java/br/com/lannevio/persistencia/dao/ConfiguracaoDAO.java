/*
 * Keeps the downloaded configuration as raw JSON text in a table meant for a single row.
 * createOrUpdate deletes and inserts inside one transaction, so both commit together or neither
 * does; get reads the newest row by _id.
 */
package br.com.lannevio.persistencia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.persistencia.po.ConfiguracaoPO;

/**
 * Guarda a configuração baixada do configurador (uma única linha com o JSON bruto).
 */
public class ConfiguracaoDAO {

    private final DatabaseHelper helper;

    public ConfiguracaoDAO(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    /**
     * Configuração gravada, ou null antes do primeiro download.
     */
    public ConfiguracaoPO get() {
        // _id DESC with limit 1 returns the newest row even if the table holds more than one.
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TB_CONFIGURACAO,
                new String[]{"json"}, null, null, null, null, "_id DESC", "1")) {
            if (cursor.moveToFirst()) {
                return new ConfiguracaoPO(cursor.getString(0));
            }
        }
        return null;
    }

    /**
     * Substitui a configuração gravada pela nova.
     */
    public void createOrUpdate(ConfiguracaoPO configuracaoPO) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // On an exception before setTransactionSuccessful, endTransaction rolls back and the
            // previous row is kept.
            db.delete(DatabaseHelper.TB_CONFIGURACAO, null, null);
            ContentValues values = new ContentValues();
            values.put("json", configuracaoPO.getJson());
            // insert returns -1 instead of throwing on a constraint error; the transaction still
            // commits, the table stays empty and get then returns null.
            db.insert(DatabaseHelper.TB_CONFIGURACAO, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
