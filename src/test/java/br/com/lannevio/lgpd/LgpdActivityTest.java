package br.com.lannevio.lgpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.bradebex.cassi.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.lannevio.AmbienteTeste;
import br.com.lannevio.dashboard.DashboardActivity;
import br.com.lannevio.lgpdterceiros.LgpdTerceirosActivity;
import br.com.lannevio.lgpdterceiros.LgpdTerceirosPrefs;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.util.LgpdPrefs;
import servidor.ServidorStub;

/** The LGPD terms: the check of a re-login, the terms screen, accept, decline, the PDF, third-party terms. */
@RunWith(RobolectricTestRunner.class)
public class LgpdActivityTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    private final Context context = ApplicationProvider.getApplicationContext();
    private ServidorStub servidor;

    @After
    public void tearDown() {
        servidor.parar();
    }

    /**
     * The member opens a feature that needs the login from the dashboard; its re-login checks the
     * acceptance and opens the terms screen, returned with its terms loaded.
     */
    private LgpdActivity termosAposRelogin() throws Exception {
        servidor = AmbienteTeste.iniciaServidor(pasta.getRoot(), "", texto -> texto);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, AmbienteTeste.entra(context, true)).setup().get();
        AmbienteTeste.espera(() -> clicavel(dashboard.getWindow().getDecorView(), "Carteirinha") != null);
        clicavel(dashboard.getWindow().getDecorView(), "Carteirinha").performClick();
        Intent[] termos = new Intent[1];
        AmbienteTeste.espera(() -> {
            Intent proxima = shadowOf(dashboard).getNextStartedActivity();
            if (proxima != null && proxima.getComponent() != null && LgpdActivity.class.getName().equals(proxima.getComponent().getClassName())) {
                termos[0] = proxima;
            }
            return termos[0] != null;
        });
        LgpdActivity activity = Robolectric.buildActivity(LgpdActivity.class, termos[0]).setup().get();
        AmbienteTeste.espera(() -> texto(activity, R.id.txtVersaoTermosUso).equals("Versão 2"));
        return activity;
    }

    /** The terms screen as the settings open it, for the member, with its terms loaded. */
    private LgpdActivity termos() throws Exception {
        servidor = AmbienteTeste.iniciaServidor(pasta.getRoot(), "", texto -> texto);
        AmbienteTeste.entra(context, true);
        LgpdActivity activity = Robolectric.buildActivity(LgpdActivity.class).setup().get();
        AmbienteTeste.espera(() -> texto(activity, R.id.txtVersaoTermosUso).equals("Versão 2"));
        return activity;
    }

    /** The clickable view that holds the text, or null. */
    private static View clicavel(View view, String texto) {
        if (view instanceof TextView && texto.contentEquals(((TextView) view).getText()) && view.isShown()) {
            View clicavel = view;
            while (clicavel != null && !clicavel.isClickable()) {
                clicavel = clicavel.getParent() instanceof View ? (View) clicavel.getParent() : null;
            }
            return clicavel;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View achada = clicavel(((ViewGroup) view).getChildAt(i), texto);
                if (achada != null) {
                    return achada;
                }
            }
        }
        return null;
    }

    private static String texto(LgpdActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String servico(String caminho) throws Exception {
        try (InputStream in = new URL(servidor.getBase() + caminho).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aceitarEnviaEGuardaOAceite() throws Exception {
        LgpdActivity activity = termosAposRelogin();
        assertTrue(texto(activity, R.id.txtTermosCliente).startsWith("A CASSI trata seus dados pessoais"));
        assertTrue(servico("servicos/lgpd/getVerificaAceite?id_plataforma=1").contains("\"aceito\":false"));

        activity.findViewById(R.id.llBotaoAceitarTermos).performClick();
        AmbienteTeste.espera(activity::isFinishing);
        assertTrue(LgpdPrefs.getUltimoTermosUsoAceito(context));
        assertTrue(servico("servicos/lgpd/getVerificaAceite?id_plataforma=1").contains("\"aceito\":true"));
        assertTrue(servico("servicos/lgpd/termoAceiteCpf?login=52998224725").contains("\"removerTermoDeUso\":\"true\""));
        assertTrue(servico("servicos/lgpd/termoAceiteCpf?login=11144477735").contains("\"removerTermoDeUso\":\"false\""));
    }

    @Test
    public void recusarDesconectaOAssociado() throws Exception {
        LgpdActivity activity = termos();
        activity.findViewById(R.id.llBotaoNegarTermos).performClick();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // logged out, the app closes
        AmbienteTeste.espera(() -> new UsuarioDAO(context).findUsuario() == null && activity.isFinishing());
    }

    @Test
    public void baixarAbreOPdfDosTermos() throws Exception {
        LgpdActivity activity = termos();
        activity.getSupportFragmentManager().getFragments().get(0).onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent[] pdf = new Intent[1];
        AmbienteTeste.espera(() -> {
            Intent proxima = shadowOf(activity).getNextStartedActivity();
            if (proxima != null && "application/pdf".equals(proxima.getType())) {
                pdf[0] = proxima;
            }
            return pdf[0] != null;
        });
        assertTrue(pdf[0].getData().getPath().endsWith(".pdf"));
        File[] baixados = context.getExternalFilesDir(null).listFiles((pasta, nome) -> nome.contains("_PDF_LGPD_"));
        assertEquals(1, baixados.length);
        assertTrue(new String(Files.readAllBytes(baixados[0].toPath()), StandardCharsets.ISO_8859_1).contains("Termos de uso - versao 2"));
    }

    @Test
    public void termosDeTerceirosPendentesAbremSuaTela() throws Exception {
        servidor = AmbienteTeste.iniciaServidor(pasta.getRoot(), "configuracoes.json",
                texto -> texto.replace("\"utiliza_mobile_saude_lgpd\": \"1\"", "\"dominioLgpdEspecifico\": \"{{base}}servicos/lgpd/\""));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, AmbienteTeste.entra(context, true)).setup().get();
        AmbienteTeste.espera(() -> {
            Intent proxima = shadowOf(dashboard).getNextStartedActivity();
            return proxima != null && proxima.getComponent() != null && LgpdTerceirosActivity.class.getName().equals(proxima.getComponent().getClassName());
        });
        assertTrue(Long.parseLong(LgpdTerceirosPrefs.getLgpdTerceirosDataUltTermoVerif(context)) > 0);
    }
}
