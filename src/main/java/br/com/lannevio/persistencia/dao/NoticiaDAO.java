/*
 * Stores news items one row per call, with id_noticia in its own column and the whole TO
 * serialized to JSON beside it. create appends a row and removeAll empties the table, both through
 * the shared DatabaseHelper obtained in the constructor.
 */
package br.com.lannevio.persistencia.dao;

import android.content.ContentValues;
import android.content.Context;

import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.persistencia.po.NoticiaPO;
import br.com.lannevio.to.NoticiaTO;

/**
 * Notícias carregadas, na ordem em que chegaram do CMS.
 */
public class NoticiaDAO {

    private final DatabaseHelper helper;

    public NoticiaDAO(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    public void create(NoticiaPO noticiaPO) {
        NoticiaTO noticiaTO = noticiaPO.getNoticiaTO();

        ContentValues values = new ContentValues();
        values.put("id_noticia", noticiaTO.getId());
        values.put("json", DatabaseHelper.toJson(noticiaTO));
        helper.getWritableDatabase().insert(DatabaseHelper.TB_NOTICIA, null, values);
    }

    public void removeAll() {
        // Passing null as the where clause deletes every row of the news table.
        helper.getWritableDatabase().delete(DatabaseHelper.TB_NOTICIA, null, null);
    }
}
