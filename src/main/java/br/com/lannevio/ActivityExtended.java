package br.com.lannevio;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base das activities do app.
 */
public abstract class ActivityExtended extends AppCompatActivity {

    /**
     * A própria activity como Context (usado também antes de super.onCreate).
     */
    public Context getContext() {
        return this;
    }

    /**
     * Mostra a mensagem em um Toast curto.
     */
    public void toast(String mensagem) {
        Toast.makeText(this, mensagem, Toast.LENGTH_SHORT).show();
    }
}
