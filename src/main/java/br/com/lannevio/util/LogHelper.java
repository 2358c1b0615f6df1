package br.com.lannevio.util;

import android.util.Log;

/**
 * Log do app (android.util.Log). Nunca lança exceção: um erro ao logar não pode derrubar quem logou.
 */
public class LogHelper {

    private static final String TAG = "Cassi";

    private LogHelper() {
    }

    /**
     * Registra a exceção com a pilha.
     */
    public static void log(Throwable throwable) {
        try {
            Log.e(TAG, String.valueOf(throwable), throwable);
        } catch (Throwable ignorado) {
            // log é o último recurso; não há a quem repassar
        }
    }

    /**
     * Registra uma mensagem de depuração com a tag informada.
     */
    public static void log(String tag, String mensagem) {
        try {
            Log.d(tag != null ? tag : TAG, String.valueOf(mensagem));
        } catch (Throwable ignorado) {
            // idem
        }
    }
}
