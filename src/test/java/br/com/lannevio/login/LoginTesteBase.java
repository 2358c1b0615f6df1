package br.com.lannevio.login;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import br.com.lannevio.SplashActivity;
import servidor.ServidorStub;

/**
 * Base of the login tests: the replacement server on (a copy of) the shipped data, the app
 * configured by its own start (SplashActivity), and the waits and taps the screens need.
 */
public abstract class LoginTesteBase {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    protected ServidorStub servidor;
    protected Context context = ApplicationProvider.getApplicationContext();

    @After
    public void paraServidor() {
        if (servidor != null) {
            servidor.parar();
        }
    }

    /** Starts the server (a file of its data edited) and lets the splash download the configuration. */
    protected void configura(String arquivo, UnaryOperator<String> edicao) throws Exception {
        File dados = pasta.newFolder("dados");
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
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        espera(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
    }

    protected void configura() throws Exception {
        configura("", texto -> texto);
    }

    /** Runs the main looper, background tasks and delayed posts until the condition holds. */
    protected static void espera(BooleanSupplier condicao) throws Exception {
        long limite = System.currentTimeMillis() + 20000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                fail("a tela não chegou ao estado esperado");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /** Creates the activity that the last screen started, as Android would. */
    protected static <T extends Activity> T abre(Activity deQuem, Class<T> classe) throws Exception {
        espera(() -> shadowOf(deQuem).peekNextStartedActivity() != null
                && classe.getName().equals(shadowOf(deQuem).peekNextStartedActivity().getComponent().getClassName()));
        Intent intent = shadowOf(deQuem).getNextStartedActivity();
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    protected static int destino(FragmentActivity activity) {
        return Navigation.findNavController(activity, com.bradebex.cassi.R.id.layoutFrag).getCurrentDestination().getId();
    }

    protected static void digita(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    /** Types login and password and taps "Entrar" once the terms lookup for that login answered. */
    protected static void entra(Activity activity, String login, String senha) throws Exception {
        digita(activity, com.bradebex.cassi.R.id.edittext_matricula, login);
        digita(activity, com.bradebex.cassi.R.id.edittext_senha, senha);
        espera(() -> activity.findViewById(com.bradebex.cassi.R.id.layout_termo_de_uso).getVisibility() == View.GONE);
        clica(activity, com.bradebex.cassi.R.id.button);
    }

    protected static void clica(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertTrue("toque em " + id, v != null && v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog on screen (a DialogFragment's or a plain AlertDialog's), or null. */
    protected static String dialogo(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                TextView mensagem = ((DialogFragment) f).getDialog().findViewById(android.R.id.message);
                if (mensagem != null && mensagem.getText().length() > 0) {
                    return mensagem.getText().toString();
                }
            }
        }
        String texto = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            TextView mensagem = d.isShowing() ? d.findViewById(android.R.id.message) : null;
            if (mensagem != null && mensagem.getText().length() > 0) {
                texto = mensagem.getText().toString();
            }
        }
        return texto;
    }
}
