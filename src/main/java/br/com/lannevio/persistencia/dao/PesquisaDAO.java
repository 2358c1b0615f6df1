/*
 * Keeps one search criterion as JSON under the fixed key PK. createOrUpdate inserts with
 * CONFLICT_REPLACE, so a second save overwrites the row instead of adding one. findByPK reads that
 * row back or returns null, and removeAll clears it.
 */
package br.com.lannevio.persistencia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.persistencia.po.CriterioPesquisaPO;
import br.com.lannevio.to.CriterioPesquisaTO;

/**
 * Último critério de pesquisa do guia médico (uma única linha, chave fixa).
 */
public class PesquisaDAO {

    /**
     * Every row this class writes uses _id 1; the clash on this key is what makes the REPLACE
     * overwrite instead of append.
     */
    private static final long PK = 1;

    private final DatabaseHelper helper;

    public PesquisaDAO(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    public void createOrUpdate(CriterioPesquisaPO criterioPesquisaPO) {
        ContentValues values = new ContentValues();
        values.put("_id", PK);
        values.put("json", DatabaseHelper.toJson(criterioPesquisaPO.getCriterioPesquisaTO()));
        // With CONFLICT_REPLACE, when a row with _id 1 already exists SQLite deletes it and
        // inserts the new values, so the table never holds two criteria.
        helper.getWritableDatabase().insertWithOnConflict(DatabaseHelper.TB_PESQUISA, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Critério gravado, ou null quando não há nenhum.
     */
    public CriterioPesquisaPO findByPK() {
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TB_PESQUISA,
                new String[]{"json"}, "_id = ?", new String[]{String.valueOf(PK)}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return new CriterioPesquisaPO(DatabaseHelper.fromJson(cursor.getString(0), CriterioPesquisaTO.class));
            }
        }
        return null;
    }

    public void removeAll() {
        helper.getWritableDatabase().delete(DatabaseHelper.TB_PESQUISA, null, null);
    }
}
