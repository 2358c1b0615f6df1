package br.com.lannevio.androidlib.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;

/**
 * Inscrição do token de push na mensageria. Síncrono: chamar fora da thread principal.
 */
public class GCMUtilities {

    private static final String TAG = "GCMUtilities";

    private GCMUtilities() {
    }

    /**
     * Envia (POST) o token e os parâmetros do aparelho/usuário para a URL de inscrição. Sem token
     * não há o que inscrever. Uma falha de rede só é registrada: quem chama segue o seu fluxo.
     */
    public static void register(Context context, String token, String urlInscricao, Map<String, String> params) {
        if (token == null || token.trim().isEmpty()) {
            LogHelper.log(TAG, "Sem token de push; inscrição não enviada");
            return;
        }
        Map<String, String> parametros = new HashMap<>();
        if (params != null) {
            parametros.putAll(params);
        }
        parametros.put("token", token);
        try {
            new RequestHelper(context).post(TAG, urlInscricao, parametros);
        } catch (IOException e) {
            LogHelper.log(e);
        }
    }
}
