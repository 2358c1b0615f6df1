/*
 * Stores news categories as JSON with their id as text, and reads them back in insertion order or
 * singly by id, each wrapped in a CategoriaNoticiaPO. create always adds a row without checking
 * for an existing id, so a repeated category stays duplicated unless removeAll runs first.
 */
package br.com.lannevio.persistencia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.persistencia.po.CategoriaNoticiaPO;
import br.com.lannevio.to.noticia.Categoria;

/**
 * Categorias de notícia do CMS (get_filtros), na ordem do serviço.
 */
public class CategoriaNoticiaDAO {

    /**
     * Shared helper from getInstance.
     */
    private final DatabaseHelper helper;

    public CategoriaNoticiaDAO(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    public void create(CategoriaNoticiaPO categoriaNoticiaPO) {
        Categoria categoria = categoriaNoticiaPO.getCategoria();

        ContentValues values = new ContentValues();
        // The id is stored as text, e.g. 7 as "7", so findByPK("7") matches while "07" does not.
        values.put("id_categoria", String.valueOf(categoria.getIdCategoria()));
        values.put("json", DatabaseHelper.toJson(categoria));
        helper.getWritableDatabase().insert(DatabaseHelper.TB_CATEGORIA_NOTICIA, null, values);
    }

    public List<CategoriaNoticiaPO> findAll() {
        List<CategoriaNoticiaPO> lista = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TB_CATEGORIA_NOTICIA,
                new String[]{"json"}, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                lista.add(new CategoriaNoticiaPO(DatabaseHelper.fromJson(cursor.getString(0), Categoria.class)));
            }
        }
        return lista;
    }

    /**
     * Categoria pelo id, ou null quando não está gravada.
     */
    public CategoriaNoticiaPO findByPK(String id) {
        // Limit 1 after _id order returns the first inserted of any duplicates; a null id becomes
        // a null bind argument, which Android's query rejects with IllegalArgumentException.
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TB_CATEGORIA_NOTICIA,
                new String[]{"json"}, "id_categoria = ?", new String[]{id}, null, null, "_id", "1")) {
            if (cursor.moveToFirst()) {
                return new CategoriaNoticiaPO(DatabaseHelper.fromJson(cursor.getString(0), Categoria.class));
            }
        }
        return null;
    }

    /**
     * Deletes every category row.
     */
    public void removeAll() {
        helper.getWritableDatabase().delete(DatabaseHelper.TB_CATEGORIA_NOTICIA, null, null);
    }
}
