/*
 * Robolectric tests of the LGPD terms screen for a member session backed by the stub server.
 * entraComoMembro configures the app, stores the member's login and starts it, in that order;
 * termos then builds LgpdActivity and carregada waits until the version label reads the expected
 * text, the sign that the terms were fetched. The re-login test instead reaches the screen the way
 * the app does, by tapping a login-required service on the home list and rebuilding the activity
 * from the intent the app started. The other tests check that declining logs the member out, that
 * sharing writes and opens a PDF, and what the third-party terms task reports.
 */
package br.com.lannevio.lgpd;

import static br.com.lannevio.AppComServidor.espera;
import static br.com.lannevio.AppComServidor.iniciada;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.bradebex.cassi.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import kotlin.Unit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.lgpdterceiros.LgpdTerceirosPrefs;
import br.com.lannevio.lgpdterceiros.ProcessoTermosTerceiros;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.util.LgpdPrefs;

/** The LGPD terms: the re-login's check, accept, decline, the PDF, and the third-party terms. */
@RunWith(RobolectricTestRunner.class)
public class LgpdActivityTest {

    /**
     * Starts the app and the stub server for each test; its activity field is the home screen
     * tapped by tocaBoletos.
     */
    @Rule
    public AppComServidor app = new AppComServidor();

    private final Context context = ApplicationProvider.getApplicationContext();

    /** The app's first start, then the next one with the member's stored login, which it revalidates. */
    private void entraComoMembro() throws Exception {
        app.configura();
        app.logaMembro();
        app.inicia();
    }

    /** The terms screen as the settings open it, for the member, with its terms loaded. */
    private LgpdActivity termos() throws Exception {
        entraComoMembro();
        // setup() takes the activity through create, start and resume before the load wait.
        return carregada(Robolectric.buildActivity(LgpdActivity.class).setup().get());
    }

    private static LgpdActivity carregada(LgpdActivity activity) throws Exception {
        // The version label is the load signal; the other text fields are read only after it shows
        // the server's version.
        espera(() -> texto(activity, R.id.txtVersaoTermosUso).equals("Versão 2"));
        return activity;
    }

    /**
     * Casts without checking, so an id that is not a TextView throws ClassCastException.
     */
    private static String texto(LgpdActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the home's bills service (login required): the login is revalidated as it opens. */
    private void tocaBoletos() throws Exception {
        // achados collects the matching views; once it holds one, the loop stops, so the tile is
        // clicked exactly once and the condition turns true.
        ArrayList<View> achados = new ArrayList<>();
        espera(() -> {
            RecyclerView lista = app.activity.findViewById(R.id.recycler_favorites);
            // lista is null until the home list is drawn; the condition is then false and nothing
            // is clicked.
            for (int i = 0; lista != null && achados.isEmpty() && i < lista.getChildCount(); i++) {
                lista.getChildAt(i).findViewsWithText(achados, "Boletos", View.FIND_VIEWS_WITH_TEXT);
                if (!achados.isEmpty()) {
                    lista.getChildAt(i).performClick();
                }
            }
            return !achados.isEmpty();
        });
    }

    @Test
    public void reloginPedeOsTermosEOAceiteFicaGuardado() throws Exception {
        app.abreDashboardDoMembro("", texto -> texto);
        tocaBoletos();
        // The intent the app started for LgpdActivity is picked out and the screen is built from
        // that same intent, as the app would launch it.
        Intent termos = iniciada(app.activity, i -> LgpdActivity.class.getName().equals(i.getComponent().getClassName()));
        LgpdActivity activity = carregada(Robolectric.buildActivity(LgpdActivity.class, termos).setup().get());
        assertTrue(texto(activity, R.id.txtTermosCliente).startsWith("A CASSI trata seus dados pessoais"));

        // Accepting finishes the screen and records the acceptance in LgpdPrefs.
        activity.findViewById(R.id.llBotaoAceitarTermos).performClick();
        espera(activity::isFinishing);
        assertTrue(LgpdPrefs.getUltimoTermosUsoAceito(context));
        // back home, the next revalidation finds the acceptance on the server and asks no more
        Navigation.findNavController(app.activity, R.id.layoutFrag).popBackStack();
        // Empties the queue of started activities, so only those started after the second tap are
        // inspected.
        while (shadowOf(app.activity).getNextStartedActivity() != null) {
            // already seen
        }
        tocaBoletos();
        // Both the verification time and an idle AsyncTask pool are awaited, so the revalidation
        // has finished before the started activities are checked.
        espera(() -> LgpdPrefs.getDataAceiteTermosVerificado(context) > 0
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // Runs the results the background work posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i = shadowOf(app.activity).getNextStartedActivity(); i != null; i = shadowOf(app.activity).getNextStartedActivity()) {
            assertNotEquals(LgpdActivity.class.getName(), String.valueOf(i.getComponent()));
        }
    }

    @Test
    public void recusarDesconectaOAssociado() throws Exception {
        LgpdActivity activity = termos();
        // Declining asks for confirmation first; the positive button confirms it.
        activity.findViewById(R.id.llBotaoNegarTermos).performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // logged out, the app closes
        espera(() -> new UsuarioDAO(context).findUsuario() == null && activity.isFinishing());
    }

    @Test
    public void baixarAbreOPdfDosTermos() throws Exception {
        LgpdActivity activity = termos();
        // The share item is delivered straight to the terms fragment's menu handler instead of a
        // toolbar tap.
        activity.getSupportFragmentManager().getFragments().get(0).onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent pdf = iniciada(activity, i -> "application/pdf".equals(i.getType()));
        assertTrue(pdf.getData().getPath().endsWith(".pdf"));
        // The download is found by the _PDF_LGPD_ marker in its name; exactly one match means one
        // file was written.
        File[] baixados = context.getExternalFilesDir(null).listFiles((pasta, nome) -> nome.contains("_PDF_LGPD_"));
        assertEquals(1, baixados.length);
        // ISO-8859-1 maps each byte to one char, so the raw PDF can be searched for its text
        // without decoding errors.
        assertTrue(new String(Files.readAllBytes(baixados[0].toPath()), StandardCharsets.ISO_8859_1).contains("Termos de uso - versao 2"));
    }

    @Test
    public void termosDeTerceirosPendentesEAHoraDaVerificacao() throws Exception {
        entraComoMembro();
        // A one-slot array starting at -1, meaning the callback has not run, lets the callback
        // report its count back to the test.
        int[] pendentes = {-1};
        new ProcessoTermosTerceiros(context, termos -> {
            pendentes[0] = termos.getConsentimentosPendentes();
            // The callback is a Kotlin function returning Unit, so the Java lambda returns
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        espera(() -> pendentes[0] >= 0);
        assertEquals(1, pendentes[0]);
        // The last verification time is stored as a numeric string; a parsed value above zero
        // shows the task recorded it.
        assertTrue(Long.parseLong(LgpdTerceirosPrefs.getLgpdTerceirosDataUltTermoVerif(context)) > 0);
    }
}
