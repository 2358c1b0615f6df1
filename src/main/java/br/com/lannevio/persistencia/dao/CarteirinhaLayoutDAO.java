/*
 * Reads the stored card layouts, decoded from JSON and wrapped in CarteirinhaLayoutPO, filtered by
 * contract or nickname and always in _id order, and clears the table. In this class rows are added
 * only through the package-level inserir, which writes into a database the caller passes in, so
 * the caller controls that database and any transaction around it.
 */
package br.com.lannevio.persistencia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.persistencia.po.CarteirinhaLayoutPO;
import br.com.lannevio.to.CarteirinhaLayoutTO;

/**
 * Layouts da carteirinha virtual do usuário logado (por contrato ou gerais), gravados pelo
 * UsuarioDAO.persisteLogin.
 */
public class CarteirinhaLayoutDAO {

    /**
     * Shared helper from getInstance; the DAO holds no other state.
     */
    private final DatabaseHelper helper;

    public CarteirinhaLayoutDAO(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    public List<CarteirinhaLayoutPO> findAll() {
        // Null selection and arguments return every row.
        return find(null, null);
    }

    /**
     * Layouts do contrato na ordem do login; contrato null traz os layouts gerais.
     */
    public List<CarteirinhaLayoutPO> findByContrato(String cdContrato) {
        // "= NULL" never matches in SQL, so rows stored without a contract need IS NULL.
        if (cdContrato == null) {
            return find("contrato IS NULL", null);
        }
        return find("contrato = ?", new String[]{cdContrato});
    }

    /**
     * Primeiro layout com o apelido (sem diferenciar maiúsculas), ou null.
     */
    public CarteirinhaLayoutPO findByNickname(String nickname) {
        if (nickname == null) {
            return null;
        }
        // NOCASE folds only ASCII letters in SQLite, so "Ana" matches "ANA" while accented letters
        // must match exactly; with several matches the lowest _id wins.
        List<CarteirinhaLayoutPO> lista = find("nickname = ? COLLATE NOCASE", new String[]{nickname});
        return lista.isEmpty() ? null : lista.get(0);
    }

    public void removeAll() {
        helper.getWritableDatabase().delete(DatabaseHelper.TB_CARTEIRINHA_LAYOUT, null, null);
    }

    private List<CarteirinhaLayoutPO> find(String selection, String[] args) {
        List<CarteirinhaLayoutPO> lista = new ArrayList<>();
        // Only json is read; rows come back in _id order, the order they were inserted, not by the
        // ordem column.
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TB_CARTEIRINHA_LAYOUT,
                new String[]{"json"}, selection, args, null, null, "_id")) {
            while (cursor.moveToNext()) {
                lista.add(new CarteirinhaLayoutPO(DatabaseHelper.fromJson(cursor.getString(0), CarteirinhaLayoutTO.class)));
            }
        }
        return lista;
    }

    /**
     * Package-private and given an open database instead of using the helper, so several inserts
     * can share the caller's transaction.
     */
    static void inserir(SQLiteDatabase db, CarteirinhaLayoutTO carteirinhaLayoutTO) {
        ContentValues values = new ContentValues();
        values.put("nickname", carteirinhaLayoutTO.getNickname());
        values.put("contrato", carteirinhaLayoutTO.getContrato());
        values.put("ordem", carteirinhaLayoutTO.getOrdem());
        values.put("json", DatabaseHelper.toJson(carteirinhaLayoutTO));
        db.insert(DatabaseHelper.TB_CARTEIRINHA_LAYOUT, null, values);
    }
}
