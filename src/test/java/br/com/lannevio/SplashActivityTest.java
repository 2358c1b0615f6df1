package br.com.lannevio;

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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBuild;

import br.com.lannevio.dashboard.DashboardActivity;
import br.com.lannevio.login.LoginParsedTO;
import br.com.lannevio.login.loginobrigatorio.LoginObrigatorioActivity;
import br.com.lannevio.persistencia.dao.ConfiguracaoDAO;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.persistencia.dao.OperadoraDAO;
import br.com.lannevio.persistencia.dao.PesquisaDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.UsuarioTO;
import servidor.ServidorStub;

/** The start of the app through SplashActivity, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    private ServidorStub servidor;
    private Context context;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        aparelhoReal();
    }

    @After
    public void tearDown() {
        if (servidor != null) {
            servidor.parar();
        }
    }

    /** Starts the server on a copy of the shipped data, with one file edited. */
    private void iniciaServidor(String arquivo, java.util.function.UnaryOperator<String> edicao) throws Exception {
        File dados = pasta.newFolder("dados");
        for (File f : ServidorStub.pastaPadrao().listFiles()) {
            String texto = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            if (f.getName().equals(arquivo)) {
                texto = edicao.apply(texto);
            }
            Files.write(new File(dados, f.getName()).toPath(), texto.getBytes(StandardCharsets.UTF_8));
        }
        servidor = new ServidorStub(dados);
        servidor.iniciar();
        System.setProperty("cassi.configurador", servidor.getBase() + "configurador/");
    }

    private void iniciaServidor(String arquivo, String de, String para) throws Exception {
        iniciaServidor(arquivo, texto -> {
            assertTrue("dados de teste: " + de, texto.contains(de));
            return texto.replace(de, para);
        });
    }

    private void iniciaServidor() throws Exception {
        iniciaServidor("", texto -> texto);
    }

    private static void aparelhoReal() {
        ShadowBuild.setFingerprint("google/husky/husky:15/AP4A.250105.002/12701944:user/release-keys");
        ShadowBuild.setModel("Pixel 8 Pro");
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setBrand("google");
        ShadowBuild.setDevice("husky");
        ShadowBuild.setProduct("husky");
        ShadowBuild.setHardware("husky");
        ShadowBuild.setTags("release-keys");
    }

    /** Runs the main looper, background tasks and delayed posts until the condition holds. */
    private static void espera(ActivityController<SplashActivity> controller, java.util.function.BooleanSupplier condicao) throws Exception {
        long limite = System.currentTimeMillis() + 20000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                fail("a tela não chegou ao estado esperado");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    private static Intent proxima(SplashActivity splash) {
        return shadowOf(splash).peekNextStartedActivity();
    }

    /** The message of the alert on screen, or null while there is none. */
    private static String textoDoDialogo(SplashActivity splash) {
        for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                TextView mensagem = ((DialogFragment) f).getDialog().findViewById(android.R.id.message);
                if (mensagem != null && mensagem.getText().length() > 0) {
                    return mensagem.getText().toString();
                }
            }
        }
        return null;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private ActivityController<SplashActivity> abre() {
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    @Test
    public void primeiroAcessoBaixaConfiguracaoGuardaDadosEVaiAoDashboard() throws Exception {
        // one plan only for the operator, so it becomes the search criterion
        iniciaServidor("planos.json", texto -> "[{\"id_operadora\": \"19\", \"id\": \"190001\", \"codigo_legado\": \"01\","
                + " \"descricao\": \"CASSI Família I\"}, {\"id_operadora\": \"20\", \"id\": \"200001\", \"descricao\": \"Outro\"}]");
        ActivityController<SplashActivity> c = abre();
        espera(c, () -> proxima(c.get()) != null);

        assertEquals(DashboardActivity.class.getName(), proxima(c.get()).getComponent().getClassName());
        assertTrue(prefs().getBoolean("pref_configurado", false));
        assertNotNull(new ConfiguracaoDAO(context).get());
        espera(c, () -> prefs().getBoolean("pref_cache_contatos", false) && new OperadoraDAO(context).find() != null
                && new PesquisaDAO(context).findByPK() != null);
        assertEquals("CASSI Família I", new PesquisaDAO(context).findByPK().getCriterioPesquisaTO().getNmPlano());
    }

    @Test
    public void primeiroAcessoComLoginObrigatorioVaiAoLogin() throws Exception {
        iniciaServidor("configuracoes.json", "\"login_obrigatorio\": \"0\"", "\"login_obrigatorio\": \"1\"");
        ActivityController<SplashActivity> c = abre();
        espera(c, () -> proxima(c.get()) != null);
        assertEquals(LoginObrigatorioActivity.class.getName(), proxima(c.get()).getComponent().getClassName());
    }

    @Test
    public void configuracaoNaoEncontradaMostraAviso() throws Exception {
        iniciaServidor("configuracoes.json", "\"cassi\"", "\"outra\"");
        ActivityController<SplashActivity> c = abre();
        espera(c, () -> textoDoDialogo(c.get()) != null);
        assertEquals(context.getString(com.bradebex.cassi.R.string.first_access_not_found), textoDoDialogo(c.get()));
        assertFalse(prefs().getBoolean("pref_configurado", false));
    }

    @Test
    public void versaoInvalidaMostraAvisoDeAtualizacao() throws Exception {
        iniciaServidor("configuracoes.json", "\"versao_minima_android\": \"500\"", "\"versao_minima_android\": \"9999\"");
        ActivityController<SplashActivity> c = abre();
        espera(c, () -> textoDoDialogo(c.get()) != null);
        assertEquals(context.getString(com.bradebex.cassi.R.string.versao_desatualizada_mensagem), textoDoDialogo(c.get()));
        assertNull(proxima(c.get()));
    }

    @Test
    public void servidorForaDoArMostraAvisoDeSemConexao() throws Exception {
        iniciaServidor();
        servidor.parar();
        ActivityController<SplashActivity> c = abre();
        espera(c, () -> textoDoDialogo(c.get()) != null);
        assertEquals(context.getString(com.bradebex.cassi.R.string.fisrt_access_offline), textoDoDialogo(c.get()));
    }

    @Test
    public void primeiroAcessoSemInternetAvisaEFecha() throws Exception {
        iniciaServidor();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<SplashActivity> c = abre();
        espera(c, () -> textoDoDialogo(c.get()) != null);
        assertEquals(context.getString(com.bradebex.cassi.R.string.fisrt_access_offline), textoDoDialogo(c.get()));
        ((androidx.appcompat.app.AlertDialog) ((DialogFragment) c.get().getSupportFragmentManager()
                .findFragmentByTag("AlertDialogFragment")).getDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void acessoSeguinteSemUsuarioVaiDiretoAoDashboard() throws Exception {
        iniciaServidor();
        prefs().edit().putBoolean("pref_configurado", true).commit();
        ActivityController<SplashActivity> c = abre();
        espera(c, () -> proxima(c.get()) != null);
        assertEquals(DashboardActivity.class.getName(), proxima(c.get()).getComponent().getClassName());
        // the silent refresh stored the configuration
        assertNotNull(new ConfiguracaoDAO(context).get());
    }

    @Test
    public void acessoSeguinteComUsuarioRecusadoPedeLoginNoDashboard() throws Exception {
        iniciaServidor();
        prefs().edit().putBoolean("pref_configurado", true).commit();
        gravaLogin();
        ActivityController<SplashActivity> c = abre();
        espera(c, () -> proxima(c.get()) != null);
        Intent intent = proxima(c.get());
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("redirectLoginDashboard", false));
        // the server refused the stored credentials, so the local session is gone
        assertNull(new UsuarioDAO(context).findUsuario());
    }

    @Test
    public void acessoSeguinteComLoginValidoRevalidaEEntraNoDashboard() throws Exception {
        iniciaServidor();
        prefs().edit().putBoolean("pref_configurado", true).commit();
        // the session a login leaves: the LOGIN_CHAVE the server gave is stored as the password
        gravaLogin("52998224725", "7f3a9c21e5b84d06a1c2e9f4b7d05a38");
        ActivityController<SplashActivity> c = abre();
        espera(c, () -> proxima(c.get()) != null);
        Intent intent = proxima(c.get());
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.hasExtra("redirectLoginDashboard"));
        // the family group is stored again from the server's answer
        assertEquals("Ana Paula Ferreira Lima", new GrupoFamiliaDAO(context).findLogado().getNome());
    }

    private void gravaLogin() {
        gravaLogin("12345678909", "senha");
    }

    private void gravaLogin(String cpf, String senha) {
        UsuarioTO usuario = new UsuarioTO();
        usuario.setLogin(cpf);
        usuario.setSenha(senha);
        GrupoFamiliaTO titular = new GrupoFamiliaTO();
        titular.setNome("Maria");
        titular.setJsonRetornoLogin("{\"LOGIN\":\"" + cpf + "\",\"TIPOUSER\":\"titular\"}");
        LoginParsedTO login = new LoginParsedTO();
        login.setUsuarioLogado(usuario);
        login.setGrupoList(Collections.singletonList(titular));
        new UsuarioDAO(context).persisteLogin(login);
    }

    @Test
    public void usuarioComBiometriaPassaPeloPromptAntesDeEntrar() throws Exception {
        iniciaServidor();
        gravaLogin();
        prefs().edit().putBoolean("pref_permitir_biometria", true).commit();
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(true);
        ActivityController<SplashActivity> c = abre();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(c.get().getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));
        // the prompt holds the start: no configuration is fetched while it is up
        assertFalse(prefs().getBoolean("pref_configurado", false));
        assertNull(proxima(c.get()));
    }

    @Test
    public void emuladorERootSaoRecusados() {
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:15/AP3A/1:userdebug/dev-keys");
        try {
            Robolectric.buildActivity(SplashActivity.class).create();
            fail("emulador aceito");
        } catch (RuntimeException e) {
            assertEquals("this is an emulator", e.getMessage());
        }
        aparelhoReal();
        ShadowBuild.setTags("test-keys");
        try {
            Robolectric.buildActivity(SplashActivity.class).create();
            fail("aparelho com root aceito");
        } catch (RuntimeException e) {
            assertEquals("Device Rooted", e.getMessage());
        }
    }
}
