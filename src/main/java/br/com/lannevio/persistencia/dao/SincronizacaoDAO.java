/*
 * Keeps the last synchronization data as a single JSON row under the fixed key PK. get never
 * returns null: with no row it hands back a fresh SincronizacaoTO. update writes with
 * CONFLICT_REPLACE, so it both creates the row the first time and overwrites it afterwards.
 */
package br.com.lannevio.persistencia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.persistencia.po.SincronizacaoPO;
import br.com.lannevio.to.SincronizacaoTO;

/**
 * Datas da última sincronização (uma única linha, chave fixa).
 */
public class SincronizacaoDAO {

    private static final long PK = 1;

    private final DatabaseHelper helper;

    public SincronizacaoDAO(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    /**
     * Sincronização gravada; sem registro, um TO novo (nada sincronizado ainda).
     */
    public SincronizacaoTO get() {
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TB_SINCRONIZACAO,
                new String[]{"json"}, "_id = ?", new String[]{String.valueOf(PK)}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return DatabaseHelper.fromJson(cursor.getString(0), SincronizacaoTO.class);
            }
        }
        // Callers get a default TO instead of null on first run, so they can read its fields
        // without a null check.
        return new SincronizacaoTO();
    }

    public void update(SincronizacaoPO sincronizacaoPO) {
        ContentValues values = new ContentValues();
        values.put("_id", PK);
        values.put("json", DatabaseHelper.toJson(sincronizacaoPO.getSincronizacaoTO()));
        // A clash on _id 1 deletes the old row and inserts this one, keeping the table at one row.
        helper.getWritableDatabase().insertWithOnConflict(DatabaseHelper.TB_SINCRONIZACAO, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
