/*
 * Keeps a single operator record as JSON. createOrUpdate replaces whatever is stored by deleting
 * every row and inserting the new one inside one transaction. find reads back the row with the
 * highest _id and returns null when the table is empty.
 */
package br.com.lannevio.persistencia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.persistencia.po.OperadoraPO;
import br.com.lannevio.to.OperadoraTO;

/**
 * Dados da operadora (uma única linha), gravados pelo ProcessoOperadora.
 */
public class OperadoraDAO {

    private final DatabaseHelper helper;

    public OperadoraDAO(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    /**
     * Operadora gravada, ou null quando ainda não foi carregada.
     */
    public OperadoraPO find() {
        // Ordering by _id descending with a limit of 1 returns the newest row even if the table
        // somehow holds more than one.
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TB_OPERADORA,
                new String[]{"json"}, null, null, null, null, "_id DESC", "1")) {
            if (cursor.moveToFirst()) {
                return new OperadoraPO(DatabaseHelper.fromJson(cursor.getString(0), OperadoraTO.class));
            }
        }
        return null;
    }

    /**
     * Substitui a operadora gravada.
     */
    public void createOrUpdate(OperadoraPO operadoraPO) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Inside the transaction, if the insert throws, endTransaction runs without
        // setTransactionSuccessful and the delete is rolled back, so the previous operator is kept
        // rather than lost.
        db.beginTransaction();
        try {
            db.delete(DatabaseHelper.TB_OPERADORA, null, null);
            ContentValues values = new ContentValues();
            values.put("json", DatabaseHelper.toJson(operadoraPO.getOperadoraTO()));
            db.insert(DatabaseHelper.TB_OPERADORA, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
