/*
 * Tests the member card (carteirinha) end to end against the test server, starting from a login
 * that redirects to the card. Each test may first call trocaDados, which starts a server on edited
 * data and downloads a configuration pointing at it. entraNaCarteirinha then logs in with the card
 * as the feature to open and waits for the ViewPager's pages. The checks cover the HTML fed to
 * each page's WebViews, values stored in default shared preferences after login, the QR code
 * decoded back with ZXing, the zoom screen and the virtual card's rotating token. They also cover
 * disabled cards, re-login broadcasts and the one-time image notice. frag and pagina find the
 * CarteirinhaFrag at a pager position among the fragment manager's fragments.
 */
package br.com.lannevio.carteirinha;

import static br.com.lannevio.AppComServidor.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bradebex.cassi.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.cartaovirtual.cartao.CartaoVirtualActivity;
import br.com.lannevio.cartaovirtual.selecionarusuario.SelecionarUsuarioActivity;
import br.com.lannevio.carteirinha.zoomcarteirinha.activity.ZoomCarteirinha;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.dashboard.DashboardActivity;
import br.com.lannevio.login.ProcessoLogin;
import br.com.lannevio.persistencia.dao.ConfiguracaoDAO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.TwoFactorAuthUtil;

/** The member card, from the login that redirects to it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CarteirinhaTest {

    /**
     * Owns the test server and opens activities for the tests; trocaDados restarts it on edited
     * data.
     */
    @Rule
    public AppComServidor app = new AppComServidor();

    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() throws Exception {
        // Empty arguments bring every test up on a server and configuration before anything else;
        // tests that need other data call trocaDados again before logging in.
        trocaDados("", "", "");
    }

    /** Moves to a server on a copy of the shipped data (the text de of arquivo replaced by para) and downloads the configuration that points at it. */
    private void trocaDados(String arquivo, String de, String para) throws Exception {
        app.iniciaServidor(arquivo, de, para);
        // Runnable::run as the executor runs the background work on the calling thread. The wait
        // below then covers the configuration being saved.
        new ProcessoConfiguracao(context, null).executeOnExecutor(Runnable::run);
        espera(() -> new ConfiguracaoDAO(context).get() != null);
    }

    /** Logs the member in from the dashboard with the card as the feature to open, as the login screen does. */
    private DashboardActivity entraNaCarteirinha() throws Exception {
        DashboardActivity dashboard = abre(DashboardActivity.class, null);
        UsuarioTO usuario = new UsuarioTO();
        // The test data's member login; the pager shows this member's card and one dependent's
        // card.
        usuario.setLogin("52998224725");
        usuario.setSenha("cassi123");
        // Passing CARTERINHA makes the login continue into the card screen, as the login screen
        // would.
        AsynctaskHelper.executeAsyncTask(new ProcessoLogin(dashboard, dashboard.getSupportFragmentManager(),
                dashboard.findViewById(R.id.layoutFrag), FuncionalidadeTP.CARTERINHA), usuario);
        // The pager exists only once the card screen is shown, and having a child means at least
        // one page was created.
        espera(() -> dashboard.findViewById(R.id.pager) != null && ((ViewPager) dashboard.findViewById(R.id.pager)).getChildCount() > 0);
        return dashboard;
    }

    /** Closes the card and taps a highlighted service of the home, then lets the login check queued by the tap finish. */
    private static void tocaNoInicio(DashboardActivity dashboard, String rotulo) throws Exception {
        dashboard.findViewById(R.id.botao_fechar).performClick();
        // The home's highlighted-services list must have rows before one can be matched by its
        // title.
        espera(() -> dashboard.findViewById(R.id.recycler_favorites) != null && ((RecyclerView) dashboard.findViewById(R.id.recycler_favorites)).getChildCount() > 0);
        RecyclerView servicos = dashboard.findViewById(R.id.recycler_favorites);
        for (int i = 0; i < servicos.getChildCount(); i++) {
            if (((TextView) servicos.getChildAt(i).findViewById(R.id.favorite_title)).getText().toString().equals(rotulo)) {
                servicos.getChildAt(i).performClick();
                boolean[] fim = {false};
                // SERIAL_EXECUTOR runs tasks in order, so this flag flips only after the login
                // check the tap queued earlier has run. Idling the main looper then delivers that
                // check's callbacks.
                AsyncTask.SERIAL_EXECUTOR.execute(() -> fim[0] = true);
                espera(() -> fim[0]);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no highlighted service has exactly this title.
        fail("serviço ausente: " + rotulo);
    }

    private <A extends android.app.Activity> A abre(Class<A> classe, Intent intent) {
        return app.abre(classe, intent).get();
    }

    private static String html(View pagina, int webview) {
        // The HTML last passed to loadDataWithBaseURL, which is how each card page fills its
        // WebView.
        return shadowOf((WebView) pagina.findViewById(webview)).getLastLoadDataWithBaseURL().data;
    }

    /** The view of the newest card page at that position. */
    private static View pagina(DashboardActivity dashboard, int posicao) {
        // Null while no fragment for that position has a view, which lets callers wait on it.
        CarteirinhaFrag frag = frag(dashboard, posicao);
        return frag == null ? null : frag.getView();
    }

    @Test
    public void abreCarteirinhaDoTitularEDoDependente() throws Exception {
        DashboardActivity dashboard = entraNaCarteirinha();
        View frente = pagina(dashboard, 0);
        assertNotNull(frente);
        String html = html(frente, R.id.webview);
        // The front template puts the name and the registration number in consecutive paragraphs;
        // the message shows the HTML on failure.
        assertTrue(html, html.contains("<p>Ana Paula Ferreira Lima</p><p>190003004512</p>"));
        assertTrue(html, html.contains("CPF 529.982.247-25"));
        String verso = html(frente, R.id.webviewVerso);
        // The back side is a separate WebView with its own template, holding validity and
        // requirement text.
        assertTrue(verso, verso.contains("Validade: 31/12/2027") && verso.contains("Consultas: Cumprida"));

        ((ViewPager) dashboard.findViewById(R.id.pager)).setCurrentItem(1);
        // The dependent's page may be created only after the pager moves to it, so the test waits
        // for its view.
        espera(() -> pagina(dashboard, 1) != null);
        assertTrue(html(pagina(dashboard, 1), R.id.webview).contains("<p>Lucas Ferreira Lima</p><p>190003004513</p>"));
    }

    @Test
    public void campoSemValorColadoAoNomeNaoEscondeONome() throws Exception {
        // a field that neither the map nor the login knows, right before the name
        trocaDados("carteirinha_layouts.json", "<p>${nome}</p><p>${matricula}</p><p>${plano}</p>",
                "<p>${desconhecido}${nome}</p><p>${matricula}</p><p>${plano}</p>");
        DashboardActivity dashboard = entraNaCarteirinha();
        String html = html(pagina(dashboard, 0), R.id.webview);
        // Passing means the empty unknown field is dropped without taking the name that follows
        // it.
        assertTrue(html, html.contains("<p>Ana Paula Ferreira Lima</p><p>190003004512</p>"));
    }

    @Test
    public void guardaPdfDaCarteirinhaEResumoDoDashboard() throws Exception {
        entraNaCarteirinha();
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Waits for the dependent's back and the dashboard summary before reading the holder's
        // front PDF.
        espera(() -> prefs.getString("verso190003004513", null) != null && prefs.getString("carteirinha_dashboard880451", null) != null);
        // Stored PDFs are Base64 text; decoding as ISO-8859-1 maps each byte to one char, so the
        // header and literal strings can be matched.
        String pdf = new String(android.util.Base64.decode(prefs.getString("frente190003004512", null), android.util.Base64.DEFAULT), "ISO-8859-1");
        // In a PDF, literal strings sit in parentheses, so the name appears as "(…)" inside the
        // file.
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("(Ana Paula Ferreira Lima)"));
        // The dashboard summary keeps the holder's registration number under a key tied to the
        // login.
        assertEquals("190003004512", prefs.getString("carteirinha_dashboard_codigo880451", null));
    }

    @Test
    public void botaoVirarMostraOVerso() throws Exception {
        DashboardActivity dashboard = entraNaCarteirinha();
        View frente = pagina(dashboard, 0);
        dashboard.findViewById(R.id.botao_virar).performClick();
        espera(() -> frente.findViewById(R.id.carteirinhaVerso).getVisibility() == View.VISIBLE);
        // The front is made invisible, not gone, so it keeps its place while the back shows.
        assertEquals(View.INVISIBLE, frente.findViewById(R.id.carteirinhaFrente).getVisibility());
        assertEquals(View.VISIBLE, frente.findViewById(R.id.webviewVerso).getVisibility());
    }

    @Test
    public void qrCodeDaCarteirinhaTemOsCamposDaConfiguracao() throws Exception {
        DashboardActivity dashboard = entraNaCarteirinha();
        dashboard.findViewById(R.id.botao_qrcode).performClick();
        // Idling lets the click's work run so the started activity is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), intent.getComponent().getClassName());
        // The QR content travels as a JSON string in the extra and must carry the registration and
        // name fields from the configuration.
        JSONObject conteudo = new JSONObject(intent.getStringExtra(QRCodeFrag.PARAM));
        assertEquals("190003004512", conteudo.getString("MATRI"));
        assertEquals("Ana Paula Ferreira Lima", conteudo.getString("NOME"));

        QRCodeActivity qrCode = abre(QRCodeActivity.class, intent);
        ImageView imagem = qrCode.findViewById(R.id.imageview);
        espera(() -> imagem.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) imagem.getDrawable()).getBitmap();
        int[] pontos = new int[bitmap.getWidth() * bitmap.getHeight()];
        // getPixels fills one ARGB int per pixel, row by row, which is the layout
        // RGBLuminanceSource expects.
        bitmap.getPixels(pontos, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String lido = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pontos)))).getText();
        // The decoded text must equal the extra exactly, so the image encodes the same JSON, byte
        // for byte.
        assertEquals(intent.getStringExtra(QRCodeFrag.PARAM), lido);
    }

    @Test
    public void zoomAbreOPdfGuardadoNoLogin() throws Exception {
        DashboardActivity dashboard = entraNaCarteirinha();
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The zoom needs the stored front PDF, so the test waits for it before reopening the card.
        espera(() -> prefs.getString("frente190003004512", null) != null);
        // back to the dashboard and into the card again, now with the PDF stored
        dashboard.findViewById(R.id.botao_fechar).performClick();
        new OpenFuncionalidade(FuncionalidadeTP.CARTERINHA).abreNavigation(dashboard, dashboard.findViewById(R.id.layoutFrag));
        // The page is rebuilt by the new navigation, so the wait also checks that its zoom button
        // became visible.
        espera(() -> pagina(dashboard, 0) != null && pagina(dashboard, 0).findViewById(R.id.ly_cardview_btn_zoom).getVisibility() == View.VISIBLE);
        pagina(dashboard, 0).findViewById(R.id.ly_cardview_btn_zoom).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ZoomCarteirinha.class.getName(), intent.getComponent().getClassName());
        // The zoom screen receives the preference key of the stored PDF, not the PDF itself.
        assertEquals("frente190003004512", intent.getStringExtra(ZoomCarteirinha.ZOOM_CARTEIRINHA_ID_KEY));
        ZoomCarteirinha zoom = abre(ZoomCarteirinha.class, intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(zoom.findViewById(R.id.pdfView));
        zoom.findViewById(R.id.botaoFecharZoomCarteirinha).performClick();
        // The close button finishes the zoom activity.
        assertTrue(zoom.isFinishing());
    }

    @Test
    public void cartaoVirtualMostraTokenQueMudaComOTempo() throws Exception {
        // a token of 3 seconds, so that the test sees it change
        trocaDados("configuracoes.json", "\"cartao_unimed_token_duracao\": \"60\"", "\"cartao_unimed_token_duracao\": \"3\"");
        DashboardActivity dashboard = entraNaCarteirinha();
        // The virtual card starts from the home's highlighted services, and its first screen
        // chooses the user.
        tocaNoInicio(dashboard, "Cartão virtual");
        Intent inicio = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SelecionarUsuarioActivity.class.getName(), inicio.getComponent().getClassName());
        SelecionarUsuarioActivity selecao = abre(SelecionarUsuarioActivity.class, inicio);
        ListView lista = selecao.findViewById(android.R.id.list);
        // One row per card user: the holder and the dependent.
        assertEquals(2, lista.getAdapter().getCount());
        shadowOf(lista).performItemClick(0);
        Intent intent = shadowOf(selecao).getNextStartedActivity();
        CartaoVirtualActivity cartao = abre(CartaoVirtualActivity.class, intent);
        TextView token = cartao.findViewById(R.id.textViewToken);
        assertEquals("Ana Paula Ferreira Lima", ((TextView) cartao.findViewById(R.id.textview_nome)).getText().toString());
        // Generator with the 3-second duration set above and the secret from the test data; the 6
        // matches the six digits checked at the end.
        TwoFactorAuthUtil totp = new TwoFactorAuthUtil(3, 6, "HmacSHA1");
        String antes = totp.generateCurrentNumberString("JBSWY3DPEHPK3PXP");
        String primeiro = token.getText().toString();
        // The expected value is computed both before and after reading the screen, so a period
        // turning over between the two reads still passes.
        assertTrue(primeiro, primeiro.equals(antes) || primeiro.equals(totp.generateCurrentNumberString("JBSWY3DPEHPK3PXP")));
        assertNotNull(((ImageView) cartao.findViewById(R.id.imageViewQRCode)).getDrawable());
        assertEquals(2, ((RecyclerView) cartao.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        // Passes once the screen has refreshed the token, which with a 3-second duration happens
        // within a few seconds.
        espera(() -> !token.getText().toString().equals(primeiro));
        assertTrue(token.getText().toString().matches("[0-9]{6}"));
    }

    @Test
    public void carteirinhaDesabilitadaFicaForaDasPaginas() throws Exception {
        // Matching the trailing comma adds the flag as a new field of the dependent's entry,
        // keeping the JSON valid.
        trocaDados("usuarios.json", "\"MATRI\": \"190003004513\",", "\"MATRI\": \"190003004513\", \"CART_DESABILITADO\": \"true\",");
        DashboardActivity dashboard = entraNaCarteirinha();
        // Only the holder's card is paged; the disabled dependent gets no page.
        assertEquals(1, ((ViewPager) dashboard.findViewById(R.id.pager)).getAdapter().getCount());
        assertTrue(html(pagina(dashboard, 0), R.id.webview).contains("Ana Paula Ferreira Lima"));
    }

    @Test
    public void toqueNaCarteirinhaNoInicioNaoRefazOLoginDeHoje() throws Exception {
        // the phone's clock, which the framework's dates read, says today as the app's does
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        DashboardActivity dashboard = entraNaCarteirinha();
        List<Intent> relogins = new ArrayList<>();
        // Records every re-login broadcast sent while the card is opened from the home.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                relogins.add(intent);
            }
        }, new IntentFilter(Actions.getReLoginAction()));
        tocaNoInicio(dashboard, "Carteirinha");
        espera(() -> pagina(dashboard, 0) != null);
        assertTrue(relogins.isEmpty());
        // Both card pages are present, showing the cards come from the login already made.
        assertEquals(2, ((ViewPager) dashboard.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void imagemInvalidaDasPaginasAvisaUmaVezPelaTela() throws Exception {
        DashboardActivity dashboard = entraNaCarteirinha();
        ((ViewPager) dashboard.findViewById(R.id.pager)).setCurrentItem(1);
        espera(() -> pagina(dashboard, 1) != null);
        // a failed image asks the card screen whether the notice was shown: only the first failure shows it
        assertFalse(frag(dashboard, 0).listener.jaApresentouMensagem());
        assertTrue(frag(dashboard, 1).listener.jaApresentouMensagem());
    }

    private static CarteirinhaFrag frag(DashboardActivity dashboard, int posicao) {
        CarteirinhaFrag frag = null;
        // Fragments for a position can be recreated; the loop keeps the last one with a view,
        // which is the newest. getArguments must be set on every CarteirinhaFrag or this throws.
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            if (f instanceof CarteirinhaFrag && f.getArguments().getInt(CarteirinhaFrag.PARAM_POSICAO) == posicao && f.getView() != null) {
                frag = (CarteirinhaFrag) f;
            }
        }
        return frag;
    }
}
