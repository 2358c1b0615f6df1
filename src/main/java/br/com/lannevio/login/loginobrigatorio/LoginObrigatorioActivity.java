package br.com.lannevio.login.loginobrigatorio;

import android.os.Bundle;

import androidx.navigation.Navigation;

import br.com.lannevio.ActivityExtended;

import com.bradebex.cassi.R;

/**
 * Mandatory login screen, opened by the splash when the configuration has "login_obrigatorio".
 * Hosts the login graph in R.id.layoutFrag, where the login fragment looks up its NavController;
 * the extras (such as "login.redirect") become the arguments of its first screen.
 */
public class LoginObrigatorioActivity extends ActivityExtended {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_login_obrigatorio);
        if (savedInstanceState == null) {
            Navigation.findNavController(this, R.id.layoutFrag)
                    .setGraph(R.navigation.nav_graph_login, getIntent().getExtras());
        }
    }
}
