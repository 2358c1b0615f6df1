package br.com.lannevio.mosia;

import android.net.Uri;

/**
 * Monta a URL do chat Mosia.
 */
public class MosiaHelper {

    private MosiaHelper() {
    }

    /**
     * URL do chat com o token, os dados do usuário (JSON em Base64), a cor principal e se a página
     * roda dentro do app (WebView). Null quando a configuração não traz a URL do chat.
     */
    public static String createUrl(String url, String token, String userId, String primaryColor, boolean mobile) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        return Uri.parse(url.trim()).buildUpon()
                .appendQueryParameter("token", token)
                .appendQueryParameter("user", userId)
                .appendQueryParameter("primaryColor", primaryColor)
                .appendQueryParameter("mobile", String.valueOf(mobile))
                .build()
                .toString();
    }
}
