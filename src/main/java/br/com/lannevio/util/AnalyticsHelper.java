package br.com.lannevio.util;

import android.content.Context;

import androidx.annotation.StringRes;

/**
 * Registro de uso (telas abertas e botões tocados). Só grava no log local; nada é enviado.
 */
public class AnalyticsHelper {

    private static final String TAG = "Analytics";

    /**
     * Categoria dos botões registrados.
     */
    public enum CategoriaTracker {
        BAIRRO,
        CONTATO,
        FAVORITO,
        GUIA_MEDICO,
        REGIAO,
        TIPO_PRESTADOR
    }

    private final Context context;

    public AnalyticsHelper(Context context) {
        this.context = context;
    }

    public void trackScreen(String tela) {
        LogHelper.log(TAG, "tela: " + tela);
    }

    public void trackScreen(@StringRes int tela) {
        trackScreen(texto(tela));
    }

    public void trackButton(String botao, CategoriaTracker categoria) {
        LogHelper.log(TAG, "botão: " + botao + " (" + categoria + ")");
    }

    public void trackButton(@StringRes int botao, CategoriaTracker categoria) {
        trackButton(texto(botao), categoria);
    }

    /**
     * Texto do recurso; sem contexto fica o id.
     */
    private String texto(@StringRes int id) {
        return context != null ? context.getString(id) : String.valueOf(id);
    }
}
