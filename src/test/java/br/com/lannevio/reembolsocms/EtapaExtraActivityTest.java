/*
 * Robolectric test that opens the reimbursement feature with record id 7, follows it into
 * EtapaExtraActivity and checks the configured title, then what each button starts. The
 * AppComServidor rule is used throughout: setUp calls iniciaServidor and then guardaConfiguracao
 * on it before each test, and the planos link depends on that server's base address. Each click is
 * checked against shadowOf(e).getNextStartedActivity() right after it, so the started intents are
 * read in click order.
 */
package br.com.lannevio.reembolsocms;

import static br.com.lannevio.AppComServidor.abre;
import static br.com.lannevio.AppComServidor.espera;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.bradebex.cassi.R;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.reembolsocms.etapaextra.activity.EtapaExtraActivity;
import br.com.lannevio.reembolsocms.inclusao.TipoReembolsoActivity;

/** The reimbursement extra step of feature 56: the configured texts and three links, then the request form. */
@RunWith(RobolectricTestRunner.class)
public class EtapaExtraActivityTest {

    @Rule
    public AppComServidor app = new AppComServidor();

    @Before
    public void setUp() throws Exception {
        app.iniciaServidor();
        app.guardaConfiguracao();
    }

    @Test
    public void tresLinksDaConfiguracaoECiente() throws Exception {
        // feature 56 opens the extra step with its extras
        Class<? extends Activity> funcionalidade = FuncionalidadeTP.REEMBOLSOCMS.getFuncionalidadeClazz(null).asSubclass(Activity.class);
        // The id set here must reach EtapaExtraActivity unchanged, which the assertion on its
        // intent checks.
        Activity reembolso = app.abre(funcionalidade, new Intent(ApplicationProvider.getApplicationContext(), funcionalidade)
                .putExtra("idRegistroParam", "7")).get();
        EtapaExtraActivity e = abre(reembolso, EtapaExtraActivity.class);
        assertEquals("7", e.getIntent().getStringExtra("idRegistroParam"));
        // The title is polled through espera rather than asserted at once, so it may be filled in
        // after the activity starts.
        espera(() -> "Antes de pedir o reembolso".equals(((TextView) e.findViewById(R.id.txt_titulo)).getText().toString()));

        Button whatsapp = e.findViewById(R.id.btn_watssap);
        assertEquals("Falar pelo WhatsApp", whatsapp.getText().toString());
        whatsapp.performClick();
        assertEquals("https://wa.me/556133330001", shadowOf(e).getNextStartedActivity().getDataString());
        e.findViewById(R.id.btn_planos).performClick();
        // The expected address is the running server's base plus paginas/planos, so it follows
        // whatever base that server reports.
        assertEquals(AppComServidor.servidor().getBase() + "paginas/planos", shadowOf(e).getNextStartedActivity().getDataString());
        e.findViewById(R.id.btn_portal).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(e).getNextStartedActivity().getAction());

        e.findViewById(R.id.btn_ciente).performClick();
        assertEquals(TipoReembolsoActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
    }
}
