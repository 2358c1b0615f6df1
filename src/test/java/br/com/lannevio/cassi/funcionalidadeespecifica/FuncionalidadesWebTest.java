/*
 * Robolectric tests of the dashboard features that show web content, run against the stub server.
 * entra starts the server and opens the dashboard, either as a visitor or as a logged member. abre
 * navigates to a feature and waits for a new screen with a view, and carregada reads the address
 * its WebView loaded. pagina fetches that address from the stub to check the greeting for the
 * token. The link and "visão" features instead go through an intermediate activity that launches
 * ACTION_VIEW and finishes, which abaAberta checks. servidor and dashboard are null until entra
 * runs, so it must come first in every test.
 */
package br.com.lannevio.cassi.funcionalidadeespecifica;

import static br.com.lannevio.AppComServidor.espera;
import static br.com.lannevio.AppComServidor.pagina;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.bradebex.cassi.R;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;
import br.com.lannevio.dashboard.DashboardActivity;
import br.com.lannevio.funcionalidesespecificas.FuncionalidadeEspecifica4Activity;
import br.com.lannevio.noticia.WebviewActivity;
import servidor.ServidorStub;

/** Links and web features opened from the dashboard: the address each builds and the page it gets. */
@RunWith(RobolectricTestRunner.class)
public class FuncionalidadesWebTest {

    /**
     * Gives a fresh app per test.
     */
    @Rule
    public AppComServidor app = new AppComServidor();

    /**
     * Used only to read string resources.
     */
    private final Context context = ApplicationProvider.getApplicationContext();
    private ServidorStub servidor;
    private DashboardActivity dashboard;

    /** The dashboard of a visitor, or of the member whose stored login the next start revalidates. */
    private void entra(boolean associado) throws Exception {
        // The server starts before anything else, so the app talks to this stub.
        servidor = app.iniciaServidor();
        if (associado) {
            // inicia, then logaMembro, stores a member login that the dashboard start revalidates;
            // visitors skip both.
            app.inicia();
            app.logaMembro();
        }
        dashboard = app.abreDashboard();
    }

    private Fragment abre(FuncionalidadeTP funcionalidadeTP) throws Exception {
        // Keeps the previous screen so the wait can detect the switch by reference.
        Fragment anterior = app.telaAtual();
        app.navega(new OpenFuncionalidade(funcionalidadeTP));
        // The view is needed too, because the callers look up the WebView inside it.
        espera(() -> app.telaAtual() != anterior && app.telaAtual().getView() != null);
        return app.telaAtual();
    }

    /** The member's page of the feature: the address its WebView loaded and the greeting the server gives for its token. */
    private void paginaDoAssociado(FuncionalidadeTP funcionalidadeTP, int webview, String caminho) throws Exception {
        entra(true);
        String endereco = carregada(abre(funcionalidadeTP), webview);
        // Only the prefix is compared, because the token that follows varies; the address is the
        // failure message.
        assertTrue(endereco, endereco.startsWith(servidor.getBase() + caminho));
        // The stub greets by name only for a valid member token.
        assertTrue(pagina(endereco).contains("Olá, Ana Paula Ferreira Lima"));
    }

    /** The address the feature's WebView loaded. */
    private String carregada(Fragment fragment, int webview) throws Exception {
        WebView webView = fragment.requireView().findViewById(webview);
        // The WebView may load after the screen appears, so this polls until some address has been
        // loaded.
        espera(() -> shadowOf(webView).getLastLoadedUrl() != null);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The Custom Tab the activity opened, after which it closes. */
    private static Intent abaAberta(Activity activity) {
        // Returns null if nothing was started, and the next line then fails.
        Intent aba = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, aba.getAction());
        // The intermediate activity must finish after handing off the address.
        assertTrue(activity.isFinishing());
        return aba;
    }

    @Test
    public void linkAbreAEnderecoNumaAbaDoNavegador() throws Exception {
        entra(false);
        new OpenFuncionalidade(FuncionalidadeTP.LINK, Collections.singletonMap("idRegistroParam", "www.cassi.com.br/regulamento"))
                .abre(dashboard);
        Intent link = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), link.getComponent().getClassName());
        // Robolectric does not launch started activities, so WebviewActivity is built from the
        // captured intent.
        Activity webview = Robolectric.buildActivity(WebviewActivity.class, link).setup().get();
        assertEquals("http://www.cassi.com.br/regulamento", abaAberta(webview).getDataString());
    }

    @Test
    public void eleicoesAbremComOTokenJwtDoAssociado() throws Exception {
        paginaDoAssociado(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_1, R.id.webviewEleicoes, "paginas/eleicoes/?token=");
    }

    @Test
    public void eleicoesSemAssociadoOferecemTentarDeNovo() throws Exception {
        // Without a member there is no token for the elections page.
        entra(false);
        abre(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_1);
        // Waits until the dialog is showing and its message view exists before reading the text.
        espera(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        assertEquals(context.getString(R.string.popup_retry_message), ((android.widget.TextView)
                ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void telemedicinaAbreASessaoDoServico() throws Exception {
        paginaDoAssociado(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_3, R.id.webviewTelemedicina, "paginas/telemedicina?token=");
    }

    @Test
    public void bemCassiESaudeNaLinhaLevamOIdInternoEmBase64() throws Exception {
        entra(true);
        // NO_WRAP keeps a trailing newline out of the Base64 text, so the expected address matches
        // exactly; both pages use the same token.
        String token = Base64.encodeToString("880451".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String bem = carregada(abre(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_6), R.id.webviewBemStar);
        assertEquals(servidor.getBase() + "paginas/bem-cassi?token=" + token, bem);
        assertTrue(pagina(bem).contains("Olá, Ana Paula Ferreira Lima"));
        String saude = carregada(abre(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_7), R.id.webviewTelemedicina);
        assertEquals(servidor.getBase() + "paginas/saude-na-linha?token=" + token, saude);
        assertTrue(pagina(saude).contains("Olá, Ana Paula Ferreira Lima"));
    }

    @Test
    public void planosAbremAPaginaDosPlanos() throws Exception {
        entra(false);
        // Visitors get the plans page with no token appended.
        String endereco = carregada(abre(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_19), R.id.webviewPlanosCassi);
        assertEquals(servidor.getBase() + "paginas/planos", endereco);
        assertTrue(pagina(endereco).contains("Planos CASSI"));
    }

    @Test
    public void sobreListaAsEntradasEVisaoAbreNumaAba() throws Exception {
        entra(false);
        Fragment sobre = abre(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_15);
        RecyclerView lista = sobre.requireView().findViewById(R.id.recycler_features_gruping);
        // The "about" screen has two entries; entry 0 is "visão".
        assertEquals(2, lista.getAdapter().getItemCount());
        // The holder exists only after layout, so this polls for it.
        espera(() -> lista.findViewHolderForAdapterPosition(0) != null);
        lista.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The entry starts its activity from the dashboard, so the intent is read there.
        Intent visao = shadowOf(dashboard).getNextStartedActivity();
        assertNotNull(visao);
        assertEquals(FuncionalidadeEspecifica4Activity.class.getName(), visao.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(FuncionalidadeEspecifica4Activity.class, visao).setup().get();
        // The "visão" page is handed to a browser tab, like the link, and is not shown in a
        // WebView.
        assertEquals(servidor.getBase() + "paginas/visao", abaAberta(activity).getDataString());
    }
}
