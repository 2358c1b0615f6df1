/*
 * Robolectric tests for the contacts hub reached from the dashboard, each run against the
 * replacement server that the AppComServidor rule provides. Each test starts the server, sometimes
 * with one configuration entry edited, and may log a member in. It then opens the hub through
 * abreContatos and checks the texts on screen or the intents queued on the shadow activity. Every
 * test starts the server before opening the hub.
 */
package br.com.lannevio.contato;

import static br.com.lannevio.AppComServidor.clica;
import static br.com.lannevio.AppComServidor.comTexto;
import static br.com.lannevio.AppComServidor.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;
import br.com.lannevio.dashboard.DashboardActivity;
import br.com.lannevio.to.ContatoTO;

import com.bradebex.cassi.R;

/** The contacts hub (CONTATOS) opened from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class ContatoFragTest {

    @Rule
    public AppComServidor app = new AppComServidor();

    /**
     * Opens the dashboard, then the hub. With no arguments it goes through OpenFuncionalidade, as
     * a tap on the CONTATOS feature would. With arguments it navigates straight to
     * contatos_fragment, so the bundle reaches the fragment. It returns only after the "Central de
     * Atendimento" text exists, so callers assert on loaded content.
     */
    private DashboardActivity abreContatos(Bundle args) throws Exception {
        DashboardActivity dashboard = app.abreDashboard();
        NavController nav = Navigation.findNavController(dashboard, R.id.layoutFrag);
        if (args == null) {
            new OpenFuncionalidade(FuncionalidadeTP.CONTATOS).abreNavigation(dashboard, dashboard.findViewById(R.id.layoutFrag));
        } else {
            nav.navigate(R.id.contatos_fragment, args);
        }
        espera(() -> comTexto(dashboard, "Central de Atendimento") != null);
        return dashboard;
    }

    @Test
    public void membroVeContatosAgenteOperadoraEAbreOsCanaisDeUmContato() throws Exception {
        app.iniciaServidor();
        // The login is what brings in the agent's name and e-mail; the visitor test below checks
        // that the same name is absent without it.
        app.logaMembro();
        DashboardActivity d = abreContatos(null);

        assertNotNull(comTexto(d, "E-mail"));
        assertNotNull(comTexto(d, "Carlos Souza"));
        assertNotNull(comTexto(d, "carlos.souza@cassi.exemplo"));
        assertNotNull(comTexto(d, "CASSI"));
        assertNotNull(comTexto(d, "Ouvidoria"));

        // The number only shows after the channel is tapped, hence the wait before tapping it.
        clica(d, "Central de Atendimento");
        espera(() -> comTexto(d, "08001234567") != null);
        clica(d, "08001234567");
        // The number tap fires ACTION_DIAL with a tel: URI, which only fills in the dialer and
        // starts no call.
        Intent discador = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, discador.getAction());
        assertEquals("tel:08001234567", discador.getDataString());
    }

    @Test
    public void visitanteSemAgenteEChatLevaAoLogin() throws Exception {
        app.iniciaServidor();
        DashboardActivity d = abreContatos(null);

        assertNull(comTexto(d, "Carlos Souza"));
        // For a visitor the chat channel goes to the settings destination, where the login is,
        // instead of opening a chat.
        clica(d, "Chat");
        assertEquals(R.id.config_fragment, Navigation.findNavController(d, R.id.layoutFrag).getCurrentDestination().getId());
    }

    @Test
    public void redeSocialSemEnderecoNaoDerrubaATela() throws Exception {
        // an operator without LinkedIn: its icon does nothing, the others still open their page
        app.iniciaServidor("configuracoes.json", "\"cassi_linkedin_url\": \"https://linkedin.exemplo/cassi\",", "");
        DashboardActivity d = abreContatos(null);
        // Drains the intents the start queued, so the next getNextStartedActivity only sees what
        // the icon taps fire.
        while (shadowOf(d).getNextStartedActivity() != null) {
            // the screens the start opened
        }
        d.findViewById(R.id.icone_linkedin).performClick();
        assertNull(shadowOf(d).getNextStartedActivity());
        d.findViewById(R.id.icone_facebook).performClick();
        assertEquals("https://facebook.exemplo/cassi", shadowOf(d).getNextStartedActivity().getDataString());
    }

    @Test
    public void minhaOperadoraAbreOsDadosGuardados() throws Exception {
        app.iniciaServidor();
        DashboardActivity d = abreContatos(null);
        clica(d, "Minha operadora");
        Intent intent = shadowOf(d).getNextStartedActivity();
        assertEquals(br.com.lannevio.contato.minhaoperadora.OperadoraActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void idDoAvisoAbreOContatoDepoisDaAtualizacao() throws Exception {
        app.iniciaServidor();
        Bundle args = new Bundle();
        // With idRegistroParam set, the hub opens the matching contact's items screen by itself.
        // Here the id selects the contact named "E-mail", which is passed as a serializable
        // ContatoTO.
        args.putString("idRegistroParam", "1904");
        DashboardActivity d = abreContatos(args);
        // peek leaves the intent in the queue, so the getNextStartedActivity below still returns
        // it.
        espera(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent intent = shadowOf(d).getNextStartedActivity();
        assertEquals(ContatoItensActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("E-mail", ((ContatoTO) intent.getSerializableExtra("contatoTOParam")).getNome());
    }
}
