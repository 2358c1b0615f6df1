/*
 * Saves favorite providers as rows with cpf_cnpj and sequencial_endereco columns plus the TO as
 * JSON. chave turns the TO's two fields into the arguments for the CHAVE selection, used by
 * isFavorito, remove and create. create deletes any row with the same pair before inserting, so
 * this class leaves at most one row per pair. findAll returns them ordered by _id.
 */
package br.com.lannevio.persistencia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.persistencia.po.PrestadorPO;
import br.com.lannevio.to.PrestadorTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Prestadores favoritos do guia médico, guardados só no aparelho. Um prestador é identificado
 * pelo CPF/CNPJ e pelo sequencial do endereço.
 */
public class PrestadorDAO {

    /**
     * Two placeholders, filled in this order by the array chave builds.
     */
    private static final String CHAVE = "cpf_cnpj = ? AND sequencial_endereco = ?";

    private final DatabaseHelper helper;

    public PrestadorDAO(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    private static String[] chave(PrestadorTO prestadorTO) {
        // Both values go in as text; create writes its columns from this same array, so later
        // lookups compare against exactly what was stored.
        return new String[]{String.valueOf(prestadorTO.getCpf_cnpj()), String.valueOf(prestadorTO.getSequencial_endereco())};
    }

    /**
     * Favoritos na ordem em que foram gravados.
     */
    public List<PrestadorPO> findAll() {
        List<PrestadorPO> lista = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TB_PRESTADOR,
                new String[]{"json"}, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                lista.add(new PrestadorPO(DatabaseHelper.fromJson(cursor.getString(0), PrestadorTO.class)));
            }
        }
        return lista;
    }

    public boolean isFavorito(PrestadorTO prestadorTO) {
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TB_PRESTADOR,
                new String[]{"_id"}, CHAVE, chave(prestadorTO), null, null, null)) {
            // True when at least one row matches the pair; the cursor is closed by
            // try-with-resources either way.
            return cursor.moveToFirst();
        }
    }

    public void create(PrestadorPO prestadorPO) {
        // Removing first makes saving an already-favorite provider refresh its JSON instead of
        // adding a second row for the same pair.
        remove(prestadorPO);
        ContentValues values = new ContentValues();
        values.put("cpf_cnpj", chave(prestadorPO.getPrestadorTO())[0]);
        values.put("sequencial_endereco", chave(prestadorPO.getPrestadorTO())[1]);
        values.put("json", DatabaseHelper.toJson(prestadorPO.getPrestadorTO()));
        helper.getWritableDatabase().insert(DatabaseHelper.TB_PRESTADOR, null, values);
    }

    public void remove(PrestadorPO prestadorPO) {
        helper.getWritableDatabase().delete(DatabaseHelper.TB_PRESTADOR, CHAVE, chave(prestadorPO.getPrestadorTO()));
    }
}
