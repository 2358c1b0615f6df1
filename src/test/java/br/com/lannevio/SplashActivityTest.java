/*
 * Drives SplashActivity under Robolectric against the server that the AppComServidor rule runs.
 * Each test first shapes the start: it starts the server, sometimes with a changed answer or
 * stopped at once, and may set default preferences, a stored login or biometrics. It then opens
 * the splash and waits with espera until a next activity or a dialog appears. Finally it checks
 * which screen was started, its extras, the dialog text and what the DAOs stored. All tests share
 * the default SharedPreferences, the app's DAOs and the main looper.
 */
package br.com.lannevio;

import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricViewModel;
import androidx.lifecycle.ViewModelProvider;
import java.lang.reflect.Method;
import static br.com.lannevio.AppComServidor.dialogo;
import static br.com.lannevio.AppComServidor.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBuild;

import br.com.lannevio.dashboard.DashboardActivity;
import br.com.lannevio.login.loginobrigatorio.LoginObrigatorioActivity;
import br.com.lannevio.persistencia.dao.ConfiguracaoDAO;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.persistencia.dao.OperadoraDAO;
import br.com.lannevio.persistencia.dao.PesquisaDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;

/** The start of the app through SplashActivity, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Each test uses this rule to start the server, store a login and wait; its helpers dialogo
     * and espera are also imported statically.
     */
    @Rule
    public AppComServidor app = new AppComServidor();

    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Runs before every test, so each one starts from the device state aparelhoReal sets; the
     * emulator test calls it again between its two cases.
     */
    @Before
    public void setUp() {
        AppComServidor.aparelhoReal();
    }

    /**
     * peekNextStartedActivity leaves the intent queued, so espera can poll it and the assertions
     * can read the same intent again; null means no screen was started yet.
     */
    private static Intent proxima(SplashActivity splash) {
        return shadowOf(splash).peekNextStartedActivity();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * setup() takes the splash through create, start and resume, so any work it begins in those
     * callbacks is under way before the test waits.
     */
    private ActivityController<SplashActivity> abre() {
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    @Test
    public void primeiroAcessoBaixaConfiguracaoGuardaDadosEVaiAoDashboard() throws Exception {
        // one plan only for the operator, so it becomes the search criterion
        app.iniciaServidor("planos.json", texto -> "[{\"id_operadora\": \"19\", \"id\": \"190001\", \"codigo_legado\": \"01\","
                + " \"descricao\": \"CASSI Família I\"}, {\"id_operadora\": \"20\", \"id\": \"200001\", \"descricao\": \"Outro\"}]");
        ActivityController<SplashActivity> c = abre();
        espera(() -> proxima(c.get()) != null);

        assertEquals(DashboardActivity.class.getName(), proxima(c.get()).getComponent().getClassName());
        assertTrue(prefs().getBoolean("pref_configurado", false));
        assertNotNull(new ConfiguracaoDAO(context).get());
        // These writes are awaited on their own, because the test does not assume they are done
        // when the dashboard intent appears.
        espera(() -> prefs().getBoolean("pref_cache_contatos", false) && new OperadoraDAO(context).find() != null
                && new PesquisaDAO(context).findByPK() != null);
        assertEquals("CASSI Família I", new PesquisaDAO(context).findByPK().getCriterioPesquisaTO().getNmPlano());
    }

    @Test
    public void primeiroAcessoComLoginObrigatorioVaiAoLogin() throws Exception {
        // With login_obrigatorio as "1" in the served configuration, the first access is expected
        // to end on LoginObrigatorioActivity instead of the dashboard.
        app.iniciaServidor("configuracoes.json", "\"login_obrigatorio\": \"0\"", "\"login_obrigatorio\": \"1\"");
        ActivityController<SplashActivity> c = abre();
        espera(() -> proxima(c.get()) != null);
        assertEquals(LoginObrigatorioActivity.class.getName(), proxima(c.get()).getComponent().getClassName());
    }

    @Test
    public void configuracaoNaoEncontradaMostraAviso() throws Exception {
        // A configuration with "outra" where "cassi" was must end in first_access_not_found, with
        // pref_configurado left false.
        app.iniciaServidor("configuracoes.json", "\"cassi\"", "\"outra\"");
        ActivityController<SplashActivity> c = abre();
        espera(() -> dialogo(c.get()) != null);
        assertEquals(context.getString(com.bradebex.cassi.R.string.first_access_not_found), dialogo(c.get()));
        assertFalse(prefs().getBoolean("pref_configurado", false));
    }

    @Test
    public void versaoInvalidaMostraAvisoDeAtualizacao() throws Exception {
        // A minimum Android version of 9999 makes the app count as out of date: the update dialog
        // shows, and the null peek proves no screen was started.
        app.iniciaServidor("configuracoes.json", "\"versao_minima_android\": \"500\"", "\"versao_minima_android\": \"9999\"");
        ActivityController<SplashActivity> c = abre();
        espera(() -> dialogo(c.get()) != null);
        assertEquals(context.getString(com.bradebex.cassi.R.string.versao_desatualizada_mensagem), dialogo(c.get()));
        assertNull(proxima(c.get()));
    }

    @Test
    public void servidorForaDoArMostraAvisoDeSemConexao() throws Exception {
        // parar stops the server right after it starts, so the splash cannot reach it; this gives
        // the same offline message as having no network.
        app.iniciaServidor().parar();
        ActivityController<SplashActivity> c = abre();
        espera(() -> dialogo(c.get()) != null);
        assertEquals(context.getString(com.bradebex.cassi.R.string.fisrt_access_offline), dialogo(c.get()));
    }

    @Test
    public void primeiroAcessoSemInternetAvisaEFecha() throws Exception {
        app.iniciaServidor();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before any request is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<SplashActivity> c = abre();
        espera(() -> dialogo(c.get()) != null);
        assertEquals(context.getString(com.bradebex.cassi.R.string.fisrt_access_offline), dialogo(c.get()));
        ((androidx.appcompat.app.AlertDialog) ((DialogFragment) c.get().getSupportFragmentManager()
                .findFragmentByTag("AlertDialogFragment")).getDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the click left on the main looper, so the finish it leads to is seen by
        // isFinishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void acessoSeguinteSemUsuarioVaiDiretoAoDashboard() throws Exception {
        app.iniciaServidor();
        // Setting pref_configurado by hand sends the splash down the next-access path instead of
        // the first access.
        prefs().edit().putBoolean("pref_configurado", true).commit();
        ActivityController<SplashActivity> c = abre();
        espera(() -> proxima(c.get()) != null);
        assertEquals(DashboardActivity.class.getName(), proxima(c.get()).getComponent().getClassName());
        // the silent refresh stored the configuration
        assertNotNull(new ConfiguracaoDAO(context).get());
    }

    @Test
    public void acessoSeguinteComUsuarioRecusadoPedeLoginNoDashboard() throws Exception {
        app.iniciaServidor();
        prefs().edit().putBoolean("pref_configurado", true).commit();
        gravaLogin();
        ActivityController<SplashActivity> c = abre();
        espera(() -> proxima(c.get()) != null);
        Intent intent = proxima(c.get());
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        // The extra tells the dashboard to ask for login, since the stored session could not be
        // revalidated.
        assertTrue(intent.getBooleanExtra("redirectLoginDashboard", false));
        // the server refused the stored credentials, so the local session is gone
        assertNull(new UsuarioDAO(context).findUsuario());
    }

    @Test
    public void acessoSeguinteComLoginValidoRevalidaEEntraNoDashboard() throws Exception {
        app.iniciaServidor();
        prefs().edit().putBoolean("pref_configurado", true).commit();
        // the session a login leaves: the LOGIN_CHAVE the server gave is stored as the password
        gravaLogin("52998224725", AppComServidor.CHAVE);
        ActivityController<SplashActivity> c = abre();
        espera(() -> proxima(c.get()) != null);
        Intent intent = proxima(c.get());
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        // When revalidation succeeds the extra must be absent, not merely false.
        assertFalse(intent.hasExtra("redirectLoginDashboard"));
        // the family group is stored again from the server's answer
        assertEquals("Ana Paula Ferreira Lima", new GrupoFamiliaDAO(context).findLogado().getNome());
    }

    private void gravaLogin() {
        gravaLogin("12345678909", "senha");
    }

    /**
     * Stores a session whose JSON profile gives cpf as LOGIN and the user type as titular; the
     * displayed name is fixed.
     */
    private void gravaLogin(String cpf, String senha) {
        AppComServidor.gravaLogin(cpf, senha, "Maria", "{\"LOGIN\":\"" + cpf + "\",\"TIPOUSER\":\"titular\"}");
    }

    @Test
    public void usuarioComBiometriaPassaPeloPromptAntesDeEntrar() throws Exception {
        app.iniciaServidor();
        gravaLogin();
        prefs().edit().putBoolean("pref_permitir_biometria", true).commit();
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(true);
        ActivityController<SplashActivity> c = abre();
        // idleFor runs every main-looper task due within three seconds of simulated time, delayed
        // ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // androidx.biometric adds its prompt fragment under this tag, so finding it means the
        // prompt is up.
        assertNotNull(c.get().getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));
        // the prompt holds the start: no configuration is fetched while it is up
        assertFalse(prefs().getBoolean("pref_configurado", false));
        assertNull(proxima(c.get()));

        // closing the prompt, then leaving and coming back, asks again instead of entering
        BiometricViewModel prompt = new ViewModelProvider(c.get()).get(BiometricViewModel.class);
        // getClientCallback is not public, so reflection reads the callback the splash gave the
        // prompt; onAuthenticationError with ERROR_USER_CANCELED acts as if the user cancelled.
        Method callback = BiometricViewModel.class.getDeclaredMethod("getClientCallback");
        callback.setAccessible(true);
        ((BiometricPrompt.AuthenticationCallback) callback.invoke(prompt))
                .onAuthenticationError(BiometricPrompt.ERROR_USER_CANCELED, "Cancelar");
        // This lifecycle chain matches the user leaving the app and returning to the same activity
        // instance.
        c.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(prefs().getBoolean("pref_configurado", false));
        assertNull(proxima(c.get()));
    }

    @Test
    public void emuladorERootSaoRecusados() {
        // create must throw for this fingerprint; fail throws AssertionError, an Error, so it
        // escapes the RuntimeException catch and fails the test.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:15/AP3A/1:userdebug/dev-keys");
        try {
            Robolectric.buildActivity(SplashActivity.class).create();
            fail("emulador aceito");
        } catch (RuntimeException e) {
            assertEquals("this is an emulator", e.getMessage());
        }
        AppComServidor.aparelhoReal();
        // aparelhoReal runs first, so the root case starts from the same device state setUp gives,
        // with only the tags changed.
        ShadowBuild.setTags("test-keys");
        try {
            Robolectric.buildActivity(SplashActivity.class).create();
            fail("aparelho com root aceito");
        } catch (RuntimeException e) {
            assertEquals("Device Rooted", e.getMessage());
        }
    }
}
