/*
 * Drives the digital bulletin screen of a logged member under Robolectric against the local stub
 * server, checking each answer the screen posts and the text it ends on. setUp builds one
 * AppComServidor per test, starts its server, logs the member in and opens the dashboard. It then
 * empties the server's list of bulletin answers, so each test reads only its own posts, and
 * tearDown calls para on that same instance. Every test opens the screen through abre, clicks a
 * choice and save, and uses espera to wait for the server list or the final title to change.
 */
package br.com.lannevio.login.boletimdigital;

import static br.com.lannevio.AppComServidor.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.bradebex.cassi.R;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.dashboard.DashboardActivity;

/** The digital bulletin of a logged member: agree, disagree or later, each answer sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class BoletimDigitalFragmentTest {

    /**
     * Built fresh in setUp for each test instead of being a JUnit rule, so tearDown has to call
     * para on it.
     */
    private AppComServidor app;
    /**
     * This is the stub server's own list, filled with one map per bulletin answer received, so the
     * waits below see posts as they arrive. The keys read are resposta and
     * idEspecializacaoParticipante.
     */
    private List<Map<String, String>> respostas;

    @Before
    public void setUp() throws Exception {
        app = new AppComServidor();
        app.iniciaServidor();
        app.logaMembro();
        app.abreDashboard();
        respostas = AppComServidor.servidor().rotasMensagens.respostasBoletim;
        // Cleared after login and dashboard so that index 0 is the first answer sent by the test
        // itself; the disagree-then-later test depends on indices 0 and 1.
        respostas.clear();
    }

    @After
    public void tearDown() throws Exception {
        app.para();
    }

    private BoletimDigitalActivity abre() throws Exception {
        BoletimDigitalActivity b = Robolectric.buildActivity(BoletimDigitalActivity.class).setup().get();
        // Asserting the question text here makes any test stop at open time if the bulletin did
        // not load, before a click is made.
        assertNotNull(AppComServidor.comTexto(b, "O boletim desta eleição está disponível. Você confirma o recebimento?"));
        return b;
    }

    @Test
    public void concordoEEnviadoEAgradece() throws Exception {
        BoletimDigitalActivity b = abre();
        b.findViewById(R.id.check_agree).performClick();
        b.findViewById(R.id.btn_save).performClick();

        // The answer is sent in the background, so the test waits until the server has recorded a
        // post before reading its fields.
        espera(() -> !respostas.isEmpty());
        // The server receives resposta as a code: agree sends "1", disagree "0" and the later
        // button "2", as these tests assert.
        assertEquals("1", respostas.get(0).get("resposta"));
        assertEquals("880451", respostas.get(0).get("idEspecializacaoParticipante"));
        espera(() -> "Recebimento do boletim confirmado.".equals(((TextView) b.findViewById(R.id.txt_title_finish_boletim_digital)).getText().toString()));
    }

    @Test
    public void naoConcordoEDepoisTambemVaoAoServidor() throws Exception {
        BoletimDigitalActivity b = abre();
        b.findViewById(R.id.check_not_agree).performClick();
        b.findViewById(R.id.btn_save).performClick();
        espera(() -> "Sua discordância foi registrada.".equals(((TextView) b.findViewById(R.id.txt_title_finish_boletim_digital)).getText().toString()));
        assertEquals("0", respostas.get(0).get("resposta"));

        // A second instance for the later choice; the answers list is not cleared between them, so
        // its post lands at index 1 and the wait is on a size of 2.
        BoletimDigitalActivity depois = abre();
        depois.findViewById(R.id.btn_ver_depois_boletim_digital).performClick();
        espera(() -> respostas.size() == 2);
        assertEquals("2", respostas.get(1).get("resposta"));
        // the dashboard's own questionnaire may stand before it among the started screens
        Intent[] volta = new Intent[1];
        // Each pass drains every intent the screen has started and keeps any that targets
        // DashboardActivity. The wait therefore passes once the return to the dashboard has been
        // started, whatever order the intents came in.
        espera(() -> {
            for (Intent i; (i = shadowOf(depois).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && DashboardActivity.class.getName().equals(i.getComponent().getClassName())) volta[0] = i;
            }
            return volta[0] != null;
        });
    }

    @Test
    public void semTituloNaConfiguracaoAbreComOTituloVazio() throws Exception {
        // Restarts the server with the configuration's bulletin title entry replaced by an empty
        // string and stores that configuration before opening, so the title view must fall back to
        // empty text.
        app.iniciaServidor("configuracoes.json", "\"boletim_digital_cassi_titulo\": \"Boletim digital\",", "");
        app.guardaConfiguracao();
        BoletimDigitalActivity b = abre();
        assertEquals("", ((TextView) b.findViewById(R.id.txt_title_boletim_digital)).getText().toString());
    }

    @Test
    public void semOpcaoNaoEnvia() throws Exception {
        BoletimDigitalActivity b = abre();
        // Save with no option chosen: one idle pass lets the toast post, and the answers list
        // stays at zero because nothing reaches the server.
        b.findViewById(R.id.btn_save).performClick();
        AppComServidor.idle();
        assertEquals("selecione uma opção", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, respostas.size());
    }
}
