package br.com.lannevio.login.login;

import android.os.Bundle;
import android.preference.PreferenceManager;

import br.com.lannevio.ActivityExtended;

import com.bradebex.cassi.R;

/**
 * Orientação sobre o login (exibe_login_overlay): aberta sozinha na primeira vez e depois pelo menu
 * de informação; um toque fecha e a marca como vista ("SHOW_OVERLAY").
 */
public class LoginOverlayActivity extends ActivityExtended {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_login_overlay);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("SHOW_OVERLAY", false).apply();
        findViewById(R.id.layout_content).setOnClickListener(v -> finish());
    }
}
