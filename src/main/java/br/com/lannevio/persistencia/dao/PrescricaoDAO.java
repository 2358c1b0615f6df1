/*
 * Stores prescriptions in plain columns (description, time in milliseconds, image path) rather
 * than JSON. findAll rebuilds each TO from those columns, newest time first. createOrUpdate
 * inserts or updates depending on whether the TO already has an id; AdicionarPrescricaoFragment is
 * its caller here.
 */
package br.com.lannevio.persistencia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.persistencia.po.PrescricaoPO;
import br.com.lannevio.to.PrescricaoTO;

/**
 * Prescrições do aparelho, da mais recente para a mais antiga.
 */
public class PrescricaoDAO {

    private final DatabaseHelper helper;

    public PrescricaoDAO(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    public List<PrescricaoPO> findAll() {
        List<PrescricaoPO> lista = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TB_PRESCRICAO,
                new String[]{"_id", "descricao", "hora", "path_imagem"}, null, null, null, null, "hora DESC")) {
            while (cursor.moveToNext()) {
                lista.add(new PrescricaoPO(new PrescricaoTO(cursor.getLong(0), cursor.getString(1),
                        cursor.getLong(2), cursor.getString(3))));
            }
        }
        return lista;
    }

    /**
     * Grava uma nova prescrição, ou altera a que já tem id.
     */
    public void createOrUpdate(PrescricaoPO prescricaoPO) {
        PrescricaoTO to = prescricaoPO.getPrescricaoTO();
        ContentValues values = new ContentValues();
        values.put("descricao", to.getDescricao());
        values.put("hora", to.getHora());
        values.put("path_imagem", to.getPathImagem());
        // A null id means the prescription was never saved, so the insert assigns a new _id;
        // otherwise the row with that _id is updated, and if no row has it nothing is written.
        if (to.getId() == null) {
            helper.getWritableDatabase().insert(DatabaseHelper.TB_PRESCRICAO, null, values);
        } else {
            helper.getWritableDatabase().update(DatabaseHelper.TB_PRESCRICAO, values, "_id = ?",
                    new String[]{String.valueOf(to.getId())});
        }
    }
}
