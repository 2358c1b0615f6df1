package br.com.lannevio.androidlib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import br.com.lannevio.util.LogHelper;

import com.bradebex.cassi.R;

/**
 * Abre uma URL numa Chrome Custom Tab (aba do navegador com a cor do app). Sem navegador que
 * entenda Custom Tabs, o Android abre a URL no navegador padrão.
 */
public class ChromeClientHelper {

    // Chaves do protocolo de Custom Tabs (as mesmas de androidx.browser.customtabs.CustomTabsIntent).
    private static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";
    private static final String EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";

    private final Activity activity;
    private String url;
    private Integer cor;

    public ChromeClientHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Cor da barra da aba (cor ARGB, não id de recurso).
     */
    public ChromeClientHelper withColor(int cor) {
        this.cor = cor;
        return this;
    }

    public ChromeClientHelper withUrl(String url) {
        this.url = url;
        return this;
    }

    public ChromeClientHelper setUrl(String url) {
        return withUrl(url);
    }

    public void open() {
        if (url == null || url.trim().isEmpty()) {
            LogHelper.log("ChromeClientHelper", "URL vazia, nada a abrir");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        // A chave de sessão (mesmo nula) é o que marca a intent como Custom Tab.
        Bundle extras = new Bundle();
        extras.putBinder(EXTRA_SESSION, null);
        intent.putExtras(extras);
        if (cor != null) {
            intent.putExtra(EXTRA_TOOLBAR_COLOR, cor.intValue());
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.log(e);
            Toast.makeText(activity, R.string.nenhum_navegador, Toast.LENGTH_LONG).show();
        }
    }
}
