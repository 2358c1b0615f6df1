package br.com.lannevio.lgpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.bradebex.cassi.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kotlin.Unit;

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
import br.com.lannevio.lgpdterceiros.LgpdTerceirosActivity;
import br.com.lannevio.lgpdterceiros.LgpdTerceirosPrefs;
import br.com.lannevio.lgpdterceiros.ProcessoTermosTerceiros;
import br.com.lannevio.funcionalidesespecificas.ServicoIndisponivelFragment;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.util.LgpdPrefs;
import servidor.ServidorStub;

/** The LGPD terms: the terms screen, accept, decline, the PDF, and the third-party terms. */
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

    /** The terms screen as the settings open it, for the member, with its terms loaded. */
    private LgpdActivity termos() throws Exception {
        servidor = AmbienteTeste.iniciaServidor(pasta.getRoot(), "", texto -> texto);
        AmbienteTeste.entra(context, true);
        LgpdActivity activity = Robolectric.buildActivity(LgpdActivity.class).setup().get();
        AmbienteTeste.espera(() -> texto(activity, R.id.txtVersaoTermosUso).equals("Versão 2"));
        return activity;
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
        LgpdActivity activity = termos();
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
    public void termosDeTerceirosPendentesEASuaTela() throws Exception {
        servidor = AmbienteTeste.iniciaServidor(pasta.getRoot(), "", texto -> texto);
        AmbienteTeste.entra(context, true);
        int[] pendentes = {-1};
        new ProcessoTermosTerceiros(context, termos -> {
            pendentes[0] = termos.getConsentimentosPendentes();
            return Unit.INSTANCE;
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        AmbienteTeste.espera(() -> pendentes[0] >= 0);
        assertEquals(1, pendentes[0]);
        assertTrue(Long.parseLong(LgpdTerceirosPrefs.getLgpdTerceirosDataUltTermoVerif(context)) > 0);
        // the screen the settings open: this operator's third-party terms service is not part of the app
        LgpdTerceirosActivity tela = Robolectric.buildActivity(LgpdTerceirosActivity.class).setup().get();
        assertTrue(tela.getSupportFragmentManager().getFragments().get(0) instanceof ServicoIndisponivelFragment);
    }
}
