package br.com.lannevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import br.com.lannevio.dashboard.DashboardActivity;
import br.com.lannevio.login.LoginParsedTO;
import br.com.lannevio.persistencia.DatabaseHelper;
import br.com.lannevio.persistencia.dao.ConfiguracaoDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.persistencia.po.ConfiguracaoPO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.CustomizacaoCliente;
import com.bradebex.cassi.R;
import servidor.ServidorStub;

/**
 * The test helper (a JUnit rule): the replacement server on a copy of the shipped data (a file
 * edited) on a real device, the member 52998224725's stored login, the app entered through
 * SplashActivity, and the waits, lookups and taps the screens need. After each test it closes the
 * screens it opened, lets the background tasks end, stops the server and drops the stored
 * configuration, so that the next test reads its own.
 */
public class AppComServidor extends ExternalResource {

    /** The server's key of the member 52998224725, which a login stores as the password. */
    public static final String CHAVE = "7f3a9c21e5b84d06a1c2e9f4b7d05a38";

    private static ServidorStub servidor;
    /** The data folder of the running server. */
    public File dados;
    /** The dashboard that abreDashboard opened. */
    public DashboardActivity activity;
    private final List<ActivityController<?>> abertas = new ArrayList<>();

    public AppComServidor() {
        // a new process: no LocalBroadcastManager (a static that Robolectric keeps, with the receivers
        // of an earlier test's screens) nor configuration cached by an earlier test
        try {
            java.lang.reflect.Field instancia = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instancia.setAccessible(true);
            instancia.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        CustomizacaoCliente.refreshConfiguracao(context());
    }

    private static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    @Override
    protected void after() {
        try {
            para();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a server (stopping the last one) on a copy of the shipped data, the file named arquivo edited. */
    public ServidorStub iniciaServidor(String arquivo, UnaryOperator<String> edicao) throws Exception {
        if (servidor != null) {
            servidor.parar();
        }
        dados = Files.createTempDirectory("servidor").toFile();
        dados.deleteOnExit();
        // so os JSON: as imagens da pasta arquivos/ os testes nao pedem
        for (File f : ServidorStub.pastaPadrao().listFiles(File::isFile)) {
            String texto = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            new File(dados, f.getName()).deleteOnExit();
            Files.write(new File(dados, f.getName()).toPath(),
                    (f.getName().equals(arquivo) ? edicao.apply(texto) : texto).getBytes(StandardCharsets.UTF_8));
        }
        aparelhoReal();
        servidor = new ServidorStub(dados);
        servidor.iniciar();
        System.setProperty("cassi.configurador", servidor.getBase() + "configurador/");
        return servidor;
    }

    /** Starts the server; the file named arquivo has the text de replaced by para. */
    public ServidorStub iniciaServidor(String arquivo, String de, String para) throws Exception {
        return iniciaServidor(arquivo, texto -> {
            assertTrue("dados de teste: " + de, texto.contains(de));
            return texto.replace(de, para);
        });
    }

    public ServidorStub iniciaServidor() throws Exception {
        return iniciaServidor("", texto -> texto);
    }

    /** The running server, for what it stored. */
    public static ServidorStub servidor() {
        return servidor;
    }

    /** Edits a file of the running server's data. */
    public void edita(String arquivo, String de, String para) throws Exception {
        File f = new File(dados, arquivo);
        Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace(de, para).getBytes(StandardCharsets.UTF_8));
    }

    public static void aparelhoReal() {
        ShadowBuild.setFingerprint("google/husky/husky:15/AP4A.250105.002/12701944:user/release-keys");
        ShadowBuild.setModel("Pixel 8 Pro");
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setBrand("google");
        ShadowBuild.setDevice("husky");
        ShadowBuild.setProduct("husky");
        ShadowBuild.setHardware("husky");
        ShadowBuild.setTags("release-keys");
    }

    /** Closes the screens, lets the app's background tasks end and stops the server, so that none outlives the test. */
    public void para() throws Exception {
        Collections.reverse(abertas);
        for (ActivityController<?> c : abertas) {
            c.pause().stop().destroy();
        }
        abertas.clear();
        activity = null;
        esperaTarefas();
        if (servidor != null) {
            servidor.parar();
        }
        DatabaseHelper.getInstance(context()).getWritableDatabase().delete(DatabaseHelper.TB_CONFIGURACAO, null, null);
        CustomizacaoCliente.refreshConfiguracao(context());
    }

    /** Stores the session that a login of cpf leaves; the start revalidates it with the server. */
    public static void gravaLogin(String cpf, String senha, String nome, String retornoLogin) {
        UsuarioTO usuario = new UsuarioTO();
        usuario.setLogin(cpf);
        usuario.setSenha(senha);
        GrupoFamiliaTO titular = new GrupoFamiliaTO();
        titular.setNome(nome);
        titular.setJsonRetornoLogin(retornoLogin);
        LoginParsedTO login = new LoginParsedTO();
        login.setUsuarioLogado(usuario);
        login.setGrupoList(Collections.singletonList(titular));
        new UsuarioDAO(context()).persisteLogin(login);
    }

    /** The session a login of the member 52998224725 leaves, on a configured app. */
    public void logaMembro() {
        gravaLogin("52998224725", CHAVE, null, "{\"LOGIN\":\"52998224725\",\"CPF\":\"52998224725\",\"MATRI\":\"190003004512\",\"TIPOUSER\":\"titular\"}");
        android.preference.PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("pref_configurado", true).commit();
    }

    /** Stores the configuration the server gives, as the start's download does. */
    public void guardaConfiguracao() throws Exception {
        try (java.io.InputStream in = new java.net.URL(servidor.getBase() + "configurador/configuracao?chave=cassi&plataforma=android&versao=594").openStream()) {
            new ConfiguracaoDAO(context()).createOrUpdate(new ConfiguracaoPO(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        CustomizacaoCliente.refreshConfiguracao(context());
    }

    /** Builds the activity through its whole start; it is closed after the test. */
    public <A extends Activity> ActivityController<A> abre(Class<A> classe, Intent intent) {
        ActivityController<A> c = Robolectric.buildActivity(classe, intent).setup();
        abertas.add(c);
        return c;
    }

    /** Opens the app through SplashActivity (it downloads or refreshes the configuration, revalidates a stored login) and gives the screen it starts. */
    public Intent inicia() throws Exception {
        CustomizacaoCliente.refreshConfiguracao(context());
        SplashActivity splash = abre(SplashActivity.class, null).get();
        espera(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Starts the server (the file named arquivo edited) and lets the app's first start download the configuration. */
    public void configura(String arquivo, UnaryOperator<String> edicao) throws Exception {
        iniciaServidor(arquivo, edicao);
        inicia();
    }

    public void configura() throws Exception {
        configura("", texto -> texto);
    }

    /** Opens the app through SplashActivity and returns the dashboard it goes to, with its background tasks ended. */
    public DashboardActivity abreDashboard() throws Exception {
        Intent intent = inicia();
        // the splash finishes once it started the dashboard
        abertas.remove(abertas.size() - 1).pause().stop().destroy();
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse("login recusado", intent.hasExtra("redirectLoginDashboard"));
        CustomizacaoCliente.refreshConfiguracao(context());
        activity = abre(DashboardActivity.class, intent).get();
        esperaTarefas();
        // the configuration this test's server gave, whatever a task of an earlier test cached last
        CustomizacaoCliente.refreshConfiguracao(context());
        return activity;
    }

    /** The member 52998224725 logged on the dashboard, on a server with the file named arquivo edited. */
    public DashboardActivity abreDashboardDoMembro(String arquivo, UnaryOperator<String> edicao) throws Exception {
        iniciaServidor(arquivo, edicao);
        logaMembro();
        return abreDashboard();
    }

    /** Opens the feature in the dashboard's graph, as the dashboard does. */
    public void navega(br.com.lannevio.common.OpenFuncionalidade funcionalidade) throws Exception {
        funcionalidade.abreNavigation(activity, activity.findViewById(R.id.layoutFrag));
    }

    /** The fragment on top of the dashboard's graph. */
    public Fragment telaAtual() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layoutFrag);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void esperaTarefas() throws Exception {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long limite = System.currentTimeMillis() + 5000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < limite) {
            idle();
            Thread.sleep(20);
        }
    }

    /** The page the server answers at that address (200 expected), as text. */
    public static String pagina(String endereco) throws Exception {
        java.net.HttpURLConnection conexao = (java.net.HttpURLConnection) new java.net.URL(endereco).openConnection();
        assertEquals(endereco, 200, conexao.getResponseCode());
        try (java.io.InputStream in = conexao.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper, background tasks and delayed posts until the condition holds. */
    public static void espera(BooleanSupplier condicao) throws Exception {
        long limite = System.currentTimeMillis() + 20000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                StringBuilder dialogos = new StringBuilder();
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    TextView m = d.isShowing() ? d.findViewById(android.R.id.message) : null;
                    dialogos.append(m == null ? "" : " [" + m.getText() + "]");
                }
                fail("a tela não chegou ao estado esperado; diálogos:" + dialogos);
            }
            idle();
            Thread.sleep(20);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Waits for the activity to start one that matches, and gives its intent. */
    public static Intent iniciada(Activity activity, Predicate<Intent> qual) throws Exception {
        Intent[] achada = new Intent[1];
        espera(() -> {
            for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null && achada[0] == null; i = shadowOf(activity).getNextStartedActivity()) {
                achada[0] = qual.test(i) ? i : null;
            }
            return achada[0] != null;
        });
        return achada[0];
    }

    /** Creates the activity that the screen started, as Android would. */
    public static <T extends Activity> T abre(Activity deQuem, Class<T> classe) throws Exception {
        Intent intent = iniciada(deQuem, i -> classe.getName().equals(i.getComponent().getClassName()));
        return Robolectric.buildActivity(classe, intent).setup().get();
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

    /** The visible view showing exactly this text in the dialog on top, else in the activity, or null. */
    public static View comTexto(Activity activity, String texto) {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        View achada = dialogo != null && dialogo.isShowing() ? comTexto(dialogo.getWindow().getDecorView(), texto) : null;
        return achada != null ? achada : comTexto(activity.getWindow().getDecorView(), texto);
    }

    /** Waits for the text, then taps it as a user would: its list row or the view that handles the tap. */
    public static void clica(Activity activity, String texto) throws Exception {
        espera(() -> comTexto(activity, texto) != null);
        for (View v = comTexto(activity, texto); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> lista = (android.widget.AdapterView<?>) v.getParent();
                int pos = lista.getPositionForView(v);
                lista.performItemClick(v, pos, lista.getItemIdAtPosition(pos));
                break;
            }
            if (v.hasOnClickListeners() || v.isClickable()) {
                v.performClick();
                break;
            }
        }
        idle();
    }

    public static void clica(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertTrue("toque em " + id, v != null && v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void digita(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    /** Types login and password and taps "Entrar" once the terms lookup for that login answered. */
    public static void entra(Activity activity, String login, String senha) throws Exception {
        digita(activity, R.id.edittext_matricula, login);
        digita(activity, R.id.edittext_senha, senha);
        espera(() -> activity.findViewById(R.id.layout_termo_de_uso).getVisibility() == View.GONE);
        clica(activity, R.id.button);
    }

    public static int destino(FragmentActivity activity) {
        return Navigation.findNavController(activity, R.id.layoutFrag).getCurrentDestination().getId();
    }

    /** The message of the dialog on screen (a DialogFragment's or a plain AlertDialog's), or null. */
    public static String dialogo(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                TextView mensagem = ((DialogFragment) f).getDialog().findViewById(android.R.id.message);
                if (mensagem != null && mensagem.getText().length() > 0) {
                    return mensagem.getText().toString();
                }
            }
        }
        String texto = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView mensagem = d.isShowing() ? d.findViewById(android.R.id.message) : null;
            if (mensagem != null && mensagem.getText().length() > 0) {
                texto = mensagem.getText().toString();
            }
        }
        return texto;
    }
}
