/*
 * Answers lookups over the stored family group: the logged beneficiary, preferring the selected
 * contract, the titular, and the members that are not blocked, overall, by contract or by card
 * nickname. Every query reads only the json column, filters on the flag columns that inserir
 * writes beside it, and returns rows in _id order; single-result lookups take the first match. The
 * context is kept to read the selected contract from ContratoPrefs.
 */
package br.com.lannevio.persistencia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import br.com.lannevio.contrato.selecionado.ContratoPrefs;
import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.TitularTO;

/**
 * Beneficiários do grupo familiar do último login, gravados pelo UsuarioDAO.persisteLogin.
 * "logado" marca o beneficiário (um por contrato) cujo LOGIN é o do usuário logado; "ativo" é o
 * beneficiário não bloqueado. O contrato de um beneficiário é o seu nrContrato.
 */
public class GrupoFamiliaDAO {

    /**
     * Used only to read the selected contract; when null, findLogado ignores any selection.
     */
    private final Context context;
    private final DatabaseHelper helper;

    public GrupoFamiliaDAO(Context context) {
        this.context = context;
        this.helper = DatabaseHelper.getInstance(context);
    }

    /**
     * Beneficiário logado; com um contrato selecionado, o daquele contrato. Null sem login.
     */
    public GrupoFamiliaTO findLogado() {
        // E.g. with contract "123" selected and a logged row in "123", that row is returned; with
        // none there, the first logged row of any contract is.
        String cdContrato = context != null ? ContratoPrefs.getCdContratoSelecionado(context) : null;
        if (cdContrato != null) {
            GrupoFamiliaTO logado = findLogadoByContrato(cdContrato);
            if (logado != null) {
                return logado;
            }
        }
        return primeiro(find("logado = 1", null));
    }

    /**
     * Beneficiário logado no contrato, ou null.
     */
    public GrupoFamiliaTO findLogadoByContrato(String cdContrato) {
        // A null contract returns null without querying.
        if (cdContrato == null) {
            return null;
        }
        return primeiro(find("logado = 1 AND nr_contrato = ?", new String[]{cdContrato}));
    }

    public List<GrupoFamiliaTO> findAtivo() {
        // inserir writes bloqueado as 0 or 1, so "= 0" selects the members not blocked.
        return find("bloqueado = 0", null);
    }

    public List<GrupoFamiliaTO> findAtivoByContrato(String cdContrato) {
        // A null contract gives an empty list, not every member.
        if (cdContrato == null) {
            return new ArrayList<>();
        }
        return find("bloqueado = 0 AND nr_contrato = ?", new String[]{cdContrato});
    }

    /**
     * Ativos com o apelido de carteirinha (sem diferenciar maiúsculas).
     */
    public List<GrupoFamiliaTO> findAtivoByNickname(String nickname) {
        // Null gives an empty list; NOCASE folds only ASCII letters.
        if (nickname == null) {
            return new ArrayList<>();
        }
        return find("bloqueado = 0 AND nickname = ? COLLATE NOCASE", new String[]{nickname});
    }

    /**
     * Titular do grupo familiar, ou null sem login.
     */
    public TitularTO findTitular() {
        // The titular's JSON is decoded as TitularTO; the mapper ignores properties TitularTO
        // lacks. The first titular by _id is returned.
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TB_GRUPO_FAMILIA,
                new String[]{"json"}, "titular = 1", null, null, null, "_id")) {
            return cursor.moveToNext() ? DatabaseHelper.fromJson(cursor.getString(0), TitularTO.class) : null;
        }
    }

    public void removeAll() {
        helper.getWritableDatabase().delete(DatabaseHelper.TB_GRUPO_FAMILIA, null, null);
    }

    private List<GrupoFamiliaTO> find(String selection, String[] args) {
        List<GrupoFamiliaTO> lista = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TB_GRUPO_FAMILIA,
                new String[]{"json"}, selection, args, null, null, "_id")) {
            while (cursor.moveToNext()) {
                lista.add(DatabaseHelper.fromJson(cursor.getString(0), GrupoFamiliaTO.class));
            }
        }
        return lista;
    }

    /**
     * Empty list gives null, else the row with the lowest _id.
     */
    private static GrupoFamiliaTO primeiro(List<GrupoFamiliaTO> lista) {
        return lista.isEmpty() ? null : lista.get(0);
    }

    /**
     * The logado flag comes from the caller and is stored apart from fg_logado, which is taken
     * from the TO; the queries filter on logado. Booleans go in as 1 or 0 to match the "= 1" and
     * "= 0" filters.
     */
    static void inserir(SQLiteDatabase db, GrupoFamiliaTO grupoFamiliaTO, boolean logado) {
        ContentValues values = new ContentValues();
        values.put("matricula", grupoFamiliaTO.getMatricula());
        values.put("nr_contrato", grupoFamiliaTO.getNrContrato());
        values.put("nickname", grupoFamiliaTO.getNickname());
        values.put("fg_logado", grupoFamiliaTO.getFgLogado() ? 1 : 0);
        values.put("logado", logado ? 1 : 0);
        values.put("titular", grupoFamiliaTO.isTitular() ? 1 : 0);
        values.put("bloqueado", grupoFamiliaTO.getBloqueado() ? 1 : 0);
        values.put("json", DatabaseHelper.toJson(grupoFamiliaTO));
        db.insert(DatabaseHelper.TB_GRUPO_FAMILIA, null, values);
    }
}
