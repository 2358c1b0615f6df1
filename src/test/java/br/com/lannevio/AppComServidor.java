package br.com.lannevio;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import br.com.lannevio.dashboard.DashboardActivity;
import br.com.lannevio.login.LoginParsedTO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.CustomizacaoCliente;
import servidor.ServidorStub;

/**
 * Test helper: the replacement server on a copy of the shipped data and the app started on it up
 * to the dashboard. One server (one port) serves every test of the run, each test writing its data
 * into the server's folder: a configuration cached by an earlier test's late background task still
 * points at a live server.
 */
public class AppComServidor {

    private static File pasta;
    private static ServidorStub servidor;
    private ActivityController<DashboardActivity> dashboard;

    public AppComServidor() {
        ShadowBuild.setFingerprint("google/husky/husky:15/AP4A.250105.002/12701944:user/release-keys");
        ShadowBuild.setTags("release-keys");
        // a new process: no configuration cached by an earlier test
        CustomizacaoCliente.refreshConfiguracao(ApplicationProvider.getApplicationContext());
        // nor its LocalBroadcastManager (a static that Robolectric keeps), with the receivers of its screens
        try {
            java.lang.reflect.Field instancia = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            instancia.setAccessible(true);
            instancia.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server; the file named arquivo has the text de replaced by para. */
    public void iniciaServidor(String arquivo, String de, String para) throws Exception {
        if (pasta == null) {
            pasta = Files.createTempDirectory("servidor").toFile();
        }
        for (File f : ServidorStub.pastaPadrao().listFiles()) {
            String texto = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            if (f.getName().equals(arquivo)) {
                assertTrue("dados de teste: " + de, texto.contains(de));
                texto = texto.replace(de, para);
            }
            Files.write(new File(pasta, f.getName()).toPath(), texto.getBytes(StandardCharsets.UTF_8));
        }
        if (servidor == null) {
            servidor = new ServidorStub(pasta);
            servidor.iniciar();
        }
        System.setProperty("cassi.configurador", servidor.getBase() + "configurador/");
    }

    /** The running server, for what it stored. */
    public static ServidorStub servidor() {
        return servidor;
    }

    public void iniciaServidor() throws Exception {
        iniciaServidor("", "", "");
    }

    /** Closes the dashboard and lets the app's background tasks end, so that none outlives the test. */
    public void para() throws Exception {
        if (dashboard != null) {
            dashboard.pause().stop().destroy();
            dashboard = null;
        }
        espera();
    }

    private static void espera() throws Exception {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long limite = System.currentTimeMillis() + 5000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < limite) {
            idle();
            Thread.sleep(20);
        }
    }

    /** Stores the session a login of 52998224725 leaves; the start revalidates it with the server. */
    public void logaMembro() {
        UsuarioTO usuario = new UsuarioTO();
        usuario.setLogin("52998224725");
        usuario.setSenha("7f3a9c21e5b84d06a1c2e9f4b7d05a38");
        GrupoFamiliaTO titular = new GrupoFamiliaTO();
        titular.setJsonRetornoLogin("{\"LOGIN\":\"52998224725\",\"CPF\":\"52998224725\",\"MATRI\":\"190003004512\",\"TIPOUSER\":\"titular\"}");
        LoginParsedTO login = new LoginParsedTO();
        login.setUsuarioLogado(usuario);
        login.setGrupoList(Collections.singletonList(titular));
        new UsuarioDAO(ApplicationProvider.getApplicationContext()).persisteLogin(login);
        android.preference.PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
                .edit().putBoolean("pref_configurado", true).commit();
    }

    /** Opens the app through SplashActivity and returns the dashboard it goes to. */
    public DashboardActivity abreDashboard() throws Exception {
        CustomizacaoCliente.refreshConfiguracao(ApplicationProvider.getApplicationContext());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        espera(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash.get()).getNextStartedActivity();
        CustomizacaoCliente.refreshConfiguracao(ApplicationProvider.getApplicationContext());
        dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        espera();
        // the configuration this test's server gave, whatever a task of an earlier test cached last
        CustomizacaoCliente.refreshConfiguracao(ApplicationProvider.getApplicationContext());
        return dashboard.get();
    }

    /** Stores the configuration the server gives, as the start's download does. */
    public void guardaConfiguracao() throws Exception {
        String json;
        try (java.io.InputStream in = new java.net.URL(servidor.getBase()
                + "configurador/configuracao?chave=cassi&plataforma=android&versao=594").openStream()) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        new br.com.lannevio.persistencia.dao.ConfiguracaoDAO(ApplicationProvider.getApplicationContext())
                .createOrUpdate(new br.com.lannevio.persistencia.po.ConfiguracaoPO(json));
        CustomizacaoCliente.refreshConfiguracao(ApplicationProvider.getApplicationContext());
    }

    /** Runs the main looper, background tasks and delayed posts until the condition holds. */
    public static void espera(BooleanSupplier condicao) throws Exception {
        long limite = System.currentTimeMillis() + 20000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                fail("a tela não chegou ao estado esperado");
            }
            idle();
            Thread.sleep(20);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The visible view showing exactly this text, or null. */
    public static View comTexto(View raiz, String texto) {
        if (raiz.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (raiz instanceof TextView && texto.equals(((TextView) raiz).getText().toString())) {
            return raiz;
        }
        if (raiz instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                View achada = comTexto(((ViewGroup) raiz).getChildAt(i), texto);
                if (achada != null) {
                    return achada;
                }
            }
        }
        return null;
    }

    public static View comTexto(Activity activity, String texto) {
        return comTexto(activity.getWindow().getDecorView(), texto);
    }

    /** Clicks the row or view that shows the text (a list row through its list). */
    public static void clica(Activity activity, String texto) {
        View v = comTexto(activity, texto);
        if (v == null) {
            fail("nenhuma view visível com o texto " + texto);
        }
        while (v != null) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> lista = (android.widget.AdapterView<?>) v.getParent();
                int pos = lista.getPositionForView(v);
                lista.performItemClick(v, pos, lista.getItemIdAtPosition(pos));
                break;
            }
            if (v.isClickable()) {
                v.performClick();
                break;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        idle();
    }
}
