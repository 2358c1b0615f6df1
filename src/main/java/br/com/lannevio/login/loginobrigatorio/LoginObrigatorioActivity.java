package br.com.lannevio.login.loginobrigatorio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.Navigation;

import br.com.lannevio.ActivityExtended;
import br.com.lannevio.dashboard.DashboardActivity;
import br.com.lannevio.persistencia.dao.ContratoDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.CustomizacaoCliente;

import com.bradebex.cassi.R;

/**
 * Mandatory login screen, opened by the splash when the configuration has "login_obrigatorio".
 * Hosts the login graph in R.id.layoutFrag, where the login fragment looks up its NavController;
 * the extras (such as "login.redirect") become the arguments of its first screen. When the login is
 * stored it goes on to the dashboard (or just closes when ProcessoLogin opened the "login.redirect"
 * feature), after the contract choice when the member has several; "login_obrigatorio_habilitar_visitante"
 * offers entering as a visitor.
 */
public class LoginObrigatorioActivity extends ActivityExtended {

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishing: ProcessoLogin already left for the password change or the first access
            if (!isFinishing() && new UsuarioDAO(LoginObrigatorioActivity.this).findUsuario() != null) {
                // ProcessoLogin opens the contract choice first: the dashboard follows when it returns here
                contratoAEscolher = getIntent().getSerializableExtra("login.redirect") == null
                        && new CustomizacaoCliente(LoginObrigatorioActivity.this).getUtilizacaSelecaoContratos()
                        && new ContratoDAO(LoginObrigatorioActivity.this).findAll().size() > 1;
                if (!contratoAEscolher) {
                    entrar();
                }
            }
        }
    };

    private boolean contratoAEscolher;

    @Override
    protected void onRestart() {
        super.onRestart();
        if (contratoAEscolher) {
            entrar();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_login_obrigatorio);
        if (savedInstanceState == null) {
            Navigation.findNavController(this, R.id.layoutFrag)
                    .setGraph(R.navigation.nav_graph_login, getIntent().getExtras());
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter(Actions.getLoginAction()));

        View visitante = findViewById(R.id.textview_visitante);
        if ("1".equals(new CustomizacaoCliente(this).getParametroConfigurador("login_obrigatorio_habilitar_visitante"))) {
            visitante.setVisibility(View.VISIBLE);
            visitante.setOnClickListener(v -> {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("login.entrou_como_visitante", true).apply();
                entrar();
            });
        }
    }

    private void entrar() {
        if (getIntent().getSerializableExtra("login.redirect") == null) {
            startActivity(new Intent(this, DashboardActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        super.onDestroy();
    }
}
