/*
 * Reads the stored contracts in insertion order, each decoded from JSON and wrapped in a
 * ContratoPO, and clears the table. New rows come only through the package-level inserir, which
 * writes into a database the caller already holds. cd_contrato is stored beside the JSON, but no
 * query here filters on it.
 */
package br.com.lannevio.persistencia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.persistencia.po.ContratoPO;
import br.com.lannevio.to.ContratoTO;

/**
 * Contratos do usuário logado, gravados pelo UsuarioDAO.persisteLogin na ordem do login.
 */
public class ContratoDAO {

    private final DatabaseHelper helper;

    public ContratoDAO(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    public List<ContratoPO> findAll() {
        List<ContratoPO> lista = new ArrayList<>();
        // _id ascending returns the contracts in the order they were inserted.
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TB_CONTRATO,
                new String[]{"json"}, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                lista.add(new ContratoPO(DatabaseHelper.fromJson(cursor.getString(0), ContratoTO.class)));
            }
        }
        return lista;
    }

    public void removeAll() {
        helper.getWritableDatabase().delete(DatabaseHelper.TB_CONTRATO, null, null);
    }

    /**
     * Takes the caller's open database so inserts can share the caller's transaction.
     */
    static void inserir(SQLiteDatabase db, ContratoTO contratoTO) {
        ContentValues values = new ContentValues();
        values.put("cd_contrato", contratoTO.getCdContrato());
        values.put("json", DatabaseHelper.toJson(contratoTO));
        db.insert(DatabaseHelper.TB_CONTRATO, null, values);
    }
}
