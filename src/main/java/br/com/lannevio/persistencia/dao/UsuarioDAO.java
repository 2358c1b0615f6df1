/*
 * Saves the logged-in user and everything that arrives with a login. persisteLogin clears five
 * tables and refills them from the LoginParsedTO in one transaction. It hands the same database
 * handle to the static inserir methods of GrupoFamiliaDAO, ContratoDAO, UsuarioAcessoDAO and
 * CarteirinhaLayoutDAO. Afterwards it updates two preferences and broadcasts the login action.
 * findUsuario reads the newest user row back.
 */
package br.com.lannevio.persistencia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;

import br.com.lannevio.login.LoginParsedTO;
import br.com.lannevio.login.ProcessoLogin;
import br.com.lannevio.login.UsuarioAcessoTO;
import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.to.CarteirinhaLayoutTO;
import br.com.lannevio.to.ContratoTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.LogHelper;
import br.com.tcsistemas.common.string.StringHelper;

/**
 * Usuário logado (credenciais guardadas para o relogin). persisteLogin grava o login inteiro:
 * usuário, grupo familiar, contratos, acessos e layouts de carteirinha.
 */
public class UsuarioDAO {

    /**
     * Preference key for the agent's JSON, written or removed on each login.
     */
    private static final String PREF_AGENTE = "Agente";

    /**
     * Kept for the preferences and the local broadcast sent at the end of persisteLogin.
     */
    private final Context context;
    private final DatabaseHelper helper;

    public UsuarioDAO(Context context) {
        this.context = context;
        this.helper = DatabaseHelper.getInstance(context);
    }

    /**
     * Usuário logado, ou null quando ninguém está logado.
     */
    public UsuarioTO findUsuario() {
        try (Cursor cursor = helper.getReadableDatabase().query(DatabaseHelper.TB_USUARIO,
                new String[]{"json"}, null, null, null, null, "_id DESC", "1")) {
            if (cursor.moveToFirst()) {
                return DatabaseHelper.fromJson(cursor.getString(0), UsuarioTO.class);
            }
        }
        return null;
    }

    /**
     * Troca os dados do login anterior pelos do novo, numa transação. Também guarda nas
     * preferências o agente de relacionamento ("Agente") e os dados do chat (InfoMosia).
     */
    public void persisteLogin(LoginParsedTO loginParsedTO) {
        UsuarioTO usuarioLogado = loginParsedTO.getUsuarioLogado();

        SQLiteDatabase db = helper.getWritableDatabase();
        // If any delete or insert throws, endTransaction runs without the success mark, so the
        // rollback restores the previous login intact and the exception propagates past the
        // preference and broadcast steps.
        db.beginTransaction();
        try {
            // All five tables are cleared even when the matching list is null, so nothing from a
            // previous user survives; a null list leaves its table empty.
            db.delete(DatabaseHelper.TB_USUARIO, null, null);
            db.delete(DatabaseHelper.TB_GRUPO_FAMILIA, null, null);
            db.delete(DatabaseHelper.TB_CONTRATO, null, null);
            db.delete(DatabaseHelper.TB_USUARIO_ACESSO, null, null);
            db.delete(DatabaseHelper.TB_CARTEIRINHA_LAYOUT, null, null);

            // With no user in the parse result the user table stays empty and findUsuario then
            // returns null.
            if (usuarioLogado != null) {
                ContentValues values = new ContentValues();
                values.put("login", usuarioLogado.getLogin());
                values.put("json", DatabaseHelper.toJson(usuarioLogado));
                db.insert(DatabaseHelper.TB_USUARIO, null, values);
            }

            if (loginParsedTO.getGrupoList() != null) {
                for (GrupoFamiliaTO grupoFamiliaTO : loginParsedTO.getGrupoList()) {
                    // Each family member is flagged by whether its LOGIN value matches the logged
                    // user's login.
                    GrupoFamiliaDAO.inserir(db, grupoFamiliaTO, isLoginDoUsuario(grupoFamiliaTO, usuarioLogado));
                }
            }
            if (loginParsedTO.getContratoTOList() != null) {
                for (ContratoTO contratoTO : loginParsedTO.getContratoTOList()) {
                    ContratoDAO.inserir(db, contratoTO);
                }
            }
            if (loginParsedTO.getUsuarioAcessoTOList() != null) {
                for (UsuarioAcessoTO usuarioAcessoTO : loginParsedTO.getUsuarioAcessoTOList()) {
                    // Passing db makes these inserts part of this transaction rather than separate
                    // writes.
                    UsuarioAcessoDAO.inserir(db, usuarioAcessoTO);
                }
            }
            if (loginParsedTO.getCarteirinhaLayoutTOList() != null) {
                for (CarteirinhaLayoutTO carteirinhaLayoutTO : loginParsedTO.getCarteirinhaLayoutTOList()) {
                    CarteirinhaLayoutDAO.inserir(db, carteirinhaLayoutTO);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Reached only after a successful commit; preferences are not part of the SQLite
        // transaction.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ProcessoLogin.Agente agente = loginParsedTO.getAgente();
        // An absent agent removes the key, so the previous user's agent is not shown for the new
        // one.
        if (agente != null) {
            editor.putString(PREF_AGENTE, agente.toJson());
        } else {
            editor.remove(PREF_AGENTE);
        }
        if (loginParsedTO.getInfoMosia() != null) {
            editor.putString(ProcessoLogin.TAG_MOSIA, loginParsedTO.getInfoMosia().toString());
        } else {
            editor.remove(ProcessoLogin.TAG_MOSIA);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // screens reacting to the broadcast already read the new values.
        editor.apply();
        // Avisa as telas (dashboard, configurações, login obrigatório) que há um novo login
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Actions.getLoginAction()));
    }

    /**
     * Deletes only the user row; family, contracts, accesses and card layouts stay until the next
     * persisteLogin.
     */
    public void removeAll() {
        helper.getWritableDatabase().delete(DatabaseHelper.TB_USUARIO, null, null);
    }

    /**
     * O LOGIN do beneficiário é o do usuário logado (só letras e números, sem diferenciar
     * maiúsculas), como o ProcessoLogin compara.
     */
    private static boolean isLoginDoUsuario(GrupoFamiliaTO grupoFamiliaTO, UsuarioTO usuarioLogado) {
        // Without a logged user or login no family member can match.
        if (usuarioLogado == null || usuarioLogado.getLogin() == null) {
            return false;
        }
        try {
            // Reading the value can throw IOException, which is logged and treated as no match.
            String login = grupoFamiliaTO.getValue("LOGIN");
            if (StringHelper.isBlank(login)) {
                return false;
            }
            // Only the family login is trimmed; for example " ab.12 " and "AB12" both reduce to
            // ab12 ignoring case and match.
            return StringHelper.filtraTextoENumero(login.trim())
                    .equalsIgnoreCase(StringHelper.filtraTextoENumero(usuarioLogado.getLogin()));
        } catch (IOException e) {
            LogHelper.log(e);
            return false;
        }
    }
}
