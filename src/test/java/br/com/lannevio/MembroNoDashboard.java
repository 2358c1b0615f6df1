package br.com.lannevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import br.com.lannevio.dashboard.DashboardActivity;
import br.com.lannevio.login.LoginParsedTO;
import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.CustomizacaoCliente;
import servidor.ServidorStub;

/**
 * O membro 52998224725 logado no dashboard, para os testes das funcionalidades: o servidor de
 * substituição numa cópia dos dados (um arquivo editado), e a SplashActivity de um acesso seguinte
 * revalida no servidor o login guardado e baixa a configuração, como no aparelho.
 */
public class MembroNoDashboard {

    public static final String CHAVE = "7f3a9c21e5b84d06a1c2e9f4b7d05a38";

    public final File dados;
    public final ServidorStub servidor;
    public final DashboardActivity activity;
    private final ActivityController<DashboardActivity> dashboard;

    public MembroNoDashboard(File dados, String arquivo, UnaryOperator<String> edicao) throws Exception {
        this.dados = dados;
        for (File f : ServidorStub.pastaPadrao().listFiles()) {
            String texto = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            Files.write(new File(dados, f.getName()).toPath(),
                    (f.getName().equals(arquivo) ? edicao.apply(texto) : texto).getBytes(StandardCharsets.UTF_8));
        }
        servidor = new ServidorStub(dados);
        servidor.iniciar();
        System.setProperty("cassi.configurador", servidor.getBase() + "configurador/");

        ShadowBuild.setFingerprint("google/husky/husky:15/AP4A.250105.002/12701944:user/release-keys");
        ShadowBuild.setTags("release-keys");
        Context context = ApplicationProvider.getApplicationContext();
        // a configuração fica em cache estático, que sobrevive ao teste anterior (e ao servidor dele)
        CustomizacaoCliente.refreshConfiguracao(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_configurado", true).commit();
        // o que um login deixa: a LOGIN_CHAVE do servidor guardada como senha
        UsuarioTO usuario = new UsuarioTO();
        usuario.setLogin("52998224725");
        usuario.setSenha(CHAVE);
        GrupoFamiliaTO titular = new GrupoFamiliaTO();
        titular.setJsonRetornoLogin("{\"LOGIN\":\"52998224725\",\"TIPOUSER\":\"titular\"}");
        LoginParsedTO login = new LoginParsedTO();
        login.setUsuarioLogado(usuario);
        login.setGrupoList(Collections.singletonList(titular));
        new UsuarioDAO(context).persisteLogin(login);

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        espera(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse("login recusado", intent.hasExtra("redirectLoginDashboard"));
        splash.pause().stop().destroy();
        dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        activity = dashboard.get();
    }

    /** Fragment no topo do grafo do dashboard. */
    public Fragment telaAtual() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(com.bradebex.cassi.R.id.layoutFrag);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Roda o looper principal, as tarefas em segundo plano e os atrasos até a condição valer. */
    public static void espera(BooleanSupplier condicao) throws Exception {
        long limite = System.currentTimeMillis() + 20000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                fail("a tela não chegou ao estado esperado");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    public void fecha() {
        dashboard.pause().stop().destroy();
        servidor.parar();
        // sem configuração gravada o cache estático esvazia, e o próximo teste lê a sua
        Context context = ApplicationProvider.getApplicationContext();
        DatabaseHelper.getInstance(context).getWritableDatabase().delete(DatabaseHelper.TB_CONFIGURACAO, null, null);
        CustomizacaoCliente.refreshConfiguracao(context);
    }
}
