package br.com.lannevio.persistencia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;

import br.com.lannevio.Application;
import br.com.lannevio.configuracao.ProcessoConfiguracao;

/**
 * Banco local do app ("cassi.db"). Uma instância por contexto de aplicação; todas as tabelas são
 * criadas em onCreate. Os TOs são gravados como JSON (campos, não getters) numa coluna "json",
 * junto das colunas usadas nas buscas.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "cassi.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TB_CONFIGURACAO = "configuracao";
    public static final String TB_OPERADORA = "operadora";
    public static final String TB_CONTATO = "contato";
    public static final String TB_CARTEIRINHA_LAYOUT = "carteirinha_layout";
    public static final String TB_CONTRATO = "contrato";
    public static final String TB_GRUPO_FAMILIA = "grupo_familia";
    public static final String TB_INBOX = "inbox";
    public static final String TB_NOTIFICACAO_INBOX = "notificacao_inbox";
    public static final String TB_PESQUISA = "pesquisa";
    public static final String TB_SINCRONIZACAO = "sincronizacao";
    public static final String TB_SUBMIT_REQUEST = "submit_request";
    public static final String TB_USUARIO_ACESSO = "usuario_acesso";
    public static final String TB_USUARIO = "usuario";
    public static final String TB_PRESCRICAO = "prescricao";
    public static final String TB_NOTICIA = "noticia";
    public static final String TB_CATEGORIA_NOTICIA = "categoria_noticia";

    private static DatabaseHelper instance;
    private static ObjectMapper jsonMapper;

    private final Context appContext;

    private DatabaseHelper(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    /**
     * Devolve o helper do contexto de aplicação atual (Kotlin pode passar contexto nulo: usa o da
     * Application). Um novo contexto de aplicação recebe um novo helper.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        Context app = context != null ? context.getApplicationContext() : Application.getAppContext();
        if (app == null) {
            app = context;
        }
        if (instance == null || instance.appContext != app) {
            if (instance != null) {
                instance.close();
            }
            instance = new DatabaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_CONFIGURACAO
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_OPERADORA
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_CONTATO
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_contato TEXT, json TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_CARTEIRINHA_LAYOUT
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, nickname TEXT, contrato TEXT, ordem INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_CONTRATO
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, cd_contrato TEXT, json TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_GRUPO_FAMILIA
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, matricula TEXT, nr_contrato TEXT, nickname TEXT,"
                + " fg_logado INTEGER, logado INTEGER, titular INTEGER, bloqueado INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_INBOX
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, tipo_envio INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_NOTIFICACAO_INBOX
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_funcionalidade TEXT, json TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_PESQUISA
                + " (_id INTEGER PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_SINCRONIZACAO
                + " (_id INTEGER PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_SUBMIT_REQUEST
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_USUARIO_ACESSO
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_funcionalidade INTEGER, cd_contrato TEXT, json TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_USUARIO
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, login TEXT, json TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_PRESCRICAO
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, descricao TEXT, hora INTEGER, path_imagem TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_NOTICIA
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_noticia INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_CATEGORIA_NOTICIA
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_categoria TEXT, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Mapper dos TOs gravados: cópia do ProcessoConfiguracao.mapper que lê e escreve pelos campos,
     * assim getters calculados (getLoginTO, getCpf...) não entram no JSON.
     */
    private static synchronized ObjectMapper getJsonMapper() {
        if (jsonMapper == null) {
            ObjectMapper base = ProcessoConfiguracao.mapper != null ? ProcessoConfiguracao.mapper : new ObjectMapper();
            jsonMapper = base.copy()
                    .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
                    .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
                    .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
        return jsonMapper;
    }

    public static String toJson(Object objeto) {
        if (objeto == null) {
            return null;
        }
        try {
            return getJsonMapper().writeValueAsString(objeto);
        } catch (IOException e) {
            throw new IllegalStateException("Falha ao gravar " + objeto.getClass().getSimpleName(), e);
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return getJsonMapper().readValue(json, clazz);
        } catch (IOException e) {
            throw new IllegalStateException("Falha ao ler " + clazz.getSimpleName(), e);
        }
    }
}
