/*
 * Stores the operator's contacts as JSON with the contact id in its own column, returning them in
 * insertion order or singly by id, each wrapped in a ContatoPO. create always appends without
 * checking for an existing id; findByPK then returns the first row inserted for that id.
 */
package br.com.lannevio.persistencia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.persistencia.po.ContatoPO;
import br.com.lannevio.to.ContatoTO;

/**
 * Contatos da operadora, na ordem em que o serviço os devolveu.
 */
public class ContatoDAO {

    /**
     * Shared helper from getInstance.
     */
    private final DatabaseHelper helper;

    public ContatoDAO(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    public void create(ContatoPO contatoPO) {
        ContatoTO contatoTO = contatoPO.getContatoTO();

        ContentValues values = new ContentValues();
        // Stored in a TEXT column, so findByPK compares ids as text.
        values.put("id_contato", contatoTO.getId());
        values.put("json", DatabaseHelper.toJson(contatoTO));
        helper.getWritableDatabase().insert(DatabaseHelper.TB_CONTATO, null, values);
    }

    public List<ContatoPO> findAll() {
        List<ContatoPO> lista = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TB_CONTATO,
                new String[]{"json"}, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                lista.add(new ContatoPO(DatabaseHelper.fromJson(cursor.getString(0), ContatoTO.class)));
            }
        }
        return lista;
    }

    /**
     * Contato pelo id, ou null quando não está gravado.
     */
    public ContatoPO findByPK(String id) {
        // Null is answered without querying, since a null bind argument is rejected by the query.
        if (id == null) {
            return null;
        }
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TB_CONTATO,
                new String[]{"json"}, "id_contato = ?", new String[]{id}, null, null, "_id", "1")) {
            if (cursor.moveToFirst()) {
                return new ContatoPO(DatabaseHelper.fromJson(cursor.getString(0), ContatoTO.class));
            }
        }
        return null;
    }

    /**
     * Deletes every contact row.
     */
    public void removeAll() {
        helper.getWritableDatabase().delete(DatabaseHelper.TB_CONTATO, null, null);
    }
}
