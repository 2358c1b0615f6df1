package br.com.lannevio.persistencia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.lannevio.login.UsuarioAcessoTO;
import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.persistencia.po.UsuarioAcessoPO;

/**
 * Permissões do usuário logado por funcionalidade: gerais (sem contrato) e por contrato. Gravadas
 * pelo UsuarioDAO.persisteLogin.
 */
public class UsuarioAcessoDAO {

    private final DatabaseHelper helper;

    public UsuarioAcessoDAO(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    /**
     * Acesso à funcionalidade: o geral, ou na falta dele o de algum contrato. Null sem registro.
     */
    public UsuarioAcessoPO findByFuncionalidade(int idFuncionalidade) {
        return find("id_funcionalidade = ?", new String[]{String.valueOf(idFuncionalidade)},
                "cd_contrato IS NOT NULL, _id");
    }

    /**
     * Acesso à funcionalidade no contrato; sem registro do contrato vale o geral. Null sem
     * nenhum dos dois.
     */
    public UsuarioAcessoPO findByFuncionalidadeContrato(String cdContrato, int idFuncionalidade) {
        if (cdContrato == null) {
            return find("id_funcionalidade = ? AND cd_contrato IS NULL",
                    new String[]{String.valueOf(idFuncionalidade)}, "_id");
        }
        return find("id_funcionalidade = ? AND (cd_contrato = ? OR cd_contrato IS NULL)",
                new String[]{String.valueOf(idFuncionalidade), cdContrato}, "cd_contrato IS NULL, _id");
    }

    public void removeAll() {
        helper.getWritableDatabase().delete(DatabaseHelper.TB_USUARIO_ACESSO, null, null);
    }

    private UsuarioAcessoPO find(String selection, String[] args, String orderBy) {
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TB_USUARIO_ACESSO,
                new String[]{"json"}, selection, args, null, null, orderBy, "1")) {
            if (cursor.moveToFirst()) {
                return new UsuarioAcessoPO(DatabaseHelper.fromJson(cursor.getString(0), UsuarioAcessoTO.class));
            }
        }
        return null;
    }

    static void inserir(SQLiteDatabase db, UsuarioAcessoTO usuarioAcessoTO) {
        ContentValues values = new ContentValues();
        values.put("id_funcionalidade", usuarioAcessoTO.getIdFuncionalidade());
        values.put("cd_contrato", usuarioAcessoTO.getCdContrato());
        values.put("json", DatabaseHelper.toJson(usuarioAcessoTO));
        db.insert(DatabaseHelper.TB_USUARIO_ACESSO, null, values);
    }
}
