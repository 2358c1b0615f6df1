/*
 * Robolectric tests for the dashboard home and the screens it launches, each run against the
 * replacement server from the AppComServidor rule. A test usually starts the server through
 * iniciaServidor with one JSON file edited by a string replacement, may store a member session
 * with gravaLogin, and then builds DashboardActivity with abre. textos and tela flatten the
 * visible texts under the home container, and tocaServico clicks a favourites row by its label.
 * iniciadas empties the shadow activity's queue of started intents, so tests call it once to
 * discard what the start fired before checking what a tap fires.
 */
package br.com.lannevio.dashboard;

import static br.com.lannevio.AppComServidor.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import android.preference.PreferenceManager;

import androidx.biometric.BiometricPrompt;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowNotificationManager;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.atualizacao.ui.AtualizacaoVersaoActivity;
import br.com.lannevio.boleto.ListBoletoFragmentTest;
import br.com.lannevio.dashboard.ui.BiometriaAuthCallback;
import br.com.lannevio.dashboard.ui.StartFragment;
import br.com.lannevio.emergencia.EmergenciaActivity;
import br.com.lannevio.inbox.InboxActivity;
import br.com.lannevio.lgpdterceiros.LgpdTerceirosActivity;
import br.com.lannevio.persistencia.dao.InboxDAO;
import br.com.lannevio.questionario.ui.QuestionarioDinamicoFragment;
import br.com.lannevio.util.Biometria;
import com.bradebex.cassi.R;

/** The home (StartFragment) of DashboardActivity, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Rule
    public AppComServidor app = new AppComServidor();

    private final Context context = ApplicationProvider.getApplicationContext();

    /** Starts the server on a copy of the shipped data (one file edited) and stores its configuration, as the start does. */
    private void iniciaServidor(String arquivo, UnaryOperator<String> edicao) throws Exception {
        // String.replace leaves the text unchanged when its target is absent, so an edit whose
        // target drifts from the shipped file silently does nothing and the test sees the shipped
        // data.
        app.iniciaServidor(arquivo, edicao);
        app.guardaConfiguracao();
    }

    private void iniciaServidor() throws Exception {
        // The identity edit leaves the data as shipped.
        iniciaServidor("", t -> t);
    }

    /** The session a login leaves for the member 52998224725 of usuarios.json. */
    private void gravaLogin() {
        // The stored record drives later checks. The greeting uses the first word of the name. The
        // card-code preference key ends with ID_SISTEMA_INTERNO (880451). The copied card number
        // equals MATRI.
        AppComServidor.gravaLogin("52998224725", AppComServidor.CHAVE, "Ana Paula Ferreira Lima", "{\"LOGIN\":\"52998224725\",\"CPF\":\"52998224725\","
                + "\"MATRI\":\"190003004512\",\"ID_SISTEMA_INTERNO\":\"880451\",\"TIPOUSER\":\"titular\"}");
    }

    private static DashboardActivity abre() {
        // setup() runs create, start and resume. Each call builds a new instance, so tests open a
        // second dashboard to see what the first one left stored.
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /** The texts shown on the screen, in order. */
    private static List<String> textos(View v) {
        // Pre-order, depth-first walk. A view that is not VISIBLE contributes nothing, and neither
        // do its children. A TextView adds its untrimmed text only if the trimmed text is
        // non-empty. A group then appends its children's texts in child order. Example: a visible
        // group holding a blank TextView and a TextView "Ver todas" yields ["Ver todas"].
        List<String> textos = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return textos;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            textos.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                textos.addAll(textos(((ViewGroup) v).getChildAt(i)));
            }
        }
        return textos;
    }

    private static List<String> tela(Activity a) {
        // Only the home container is walked, so the positions used in the assertions count visible
        // texts inside it.
        return textos(a.findViewById(R.id.ly_container_main_home));
    }

    private static String texto(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView, or NullPointerException if the
        // view is absent.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The activities the screen asked to start, in order. */
    private static List<String> iniciadas(Activity a) {
        // Consumes every queued intent. An explicit one is recorded by its component class name
        // and an implicit one by its action, as with the battery-settings request. A second call
        // right after returns an empty list.
        List<String> nomes = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            nomes.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
        return nomes;
    }

    private static void tocaServico(Activity a, String rotulo) {
        // Only rows currently attached as children of the RecyclerView are searched, so a label
        // scrolled out of view counts as missing and fails the test.
        RecyclerView lista = a.findViewById(R.id.recycler_favorites);
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (textos(lista.getChildAt(i)).contains(rotulo)) {
                lista.getChildAt(i).performClick();
                // Idling the main looper lets the navigation, dialog or activity start posted by
                // the click happen before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("serviço ausente: " + rotulo);
    }

    @Test
    public void visitanteVeSoAsSecoesPublicas() throws Exception {
        // three highlighted features only: the heaviest visible ones, in weight order
        iniciaServidor("configuracoes.json", t -> t.replace("\"quantidade\": 18", "\"quantidade\": 3"));
        DashboardActivity a = abre();
        espera(() -> tela(a).contains("Cuidados com a saúde nas férias"));
        List<String> tela = tela(a);
        // Positions 0 to 3 are the section heading plus the three services. Positions 4 to 6 are
        // the news heading, its link and one news item, for 12 visible texts in all.
        assertEquals(List.of("Serviços em destaque", "Carteirinha", "Rede credenciada", "Emergência"), tela.subList(0, 4));
        // the news of the operator, newest first, limited to the configured quantity
        assertEquals(List.of("Últimas notícias", "Ver todas", "Novas clínicas credenciadas no Distrito Federal"), tela.subList(4, 7));
        assertEquals(12, tela.size());
        // A visitor has no name, so the header text is blank.
        assertEquals("", texto(a, R.id.txt_user_name_header).trim());
        assertEquals(2, ((com.synnapps.carouselview.CarouselView) a.findViewById(R.id.carouselView)).getPageCount());
        assertFalse(tela.contains("Minhas faturas"));
        assertFalse(tela.contains("Coparticipação"));

        // the home asks for the notification and battery permissions through TelaPermicaoBetaria
        assertTrue(iniciadas(a).contains(TelaPermicaoBetaria.class.getName()));
        // Only create() is run. The permission screen asks for the battery-optimisation setting
        // and finishes during creation.
        TelaPermicaoBetaria permissao = Robolectric.buildActivity(TelaPermicaoBetaria.class).create().get();
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(permissao).getNextStartedActivity().getAction());
        assertTrue(permissao.isFinishing());
    }

    @Test
    public void associadoVeNomeFaturaCoparticipacaoECopiaOCodigo() throws Exception {
        // The DATAS edit changes the bill dates, and the expected due date below is computed from
        // today, thirty days back.
        iniciaServidor("boletos.json", ListBoletoFragmentTest.DATAS);
        gravaLogin();
        DashboardActivity a = abre();
        // Both texts are waited for because the bill month and its status are filled in together
        // only after the bills load.
        espera(() -> tela(a).contains("Novembro/2026") && tela(a).contains("Vencida"));
        assertEquals("Olá, Ana", texto(a, R.id.txt_user_name_header));
        // the member's bills of the list: the status order of the configuration puts an overdue bill before the open one
        assertEquals(LocalDate.now().minusDays(30).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), texto(a, R.id.txt_data_vencimento_fatura));
        // Amounts use a dot as the decimal separator: "R$ 812.45", not a comma.
        assertEquals("R$ 812.45", texto(a, R.id.txt_valor_fatura));
        assertEquals("R$ 72.00", texto(a, R.id.txt_valor_procedimento_exame_coparticipacao));
        assertEquals("R$ 150.00", texto(a, R.id.txt_valor_procedimento_internacoes_coparticipacao));
        assertEquals("R$ 1835.50", texto(a, R.id.txt_valor_total_evento_coparticipacao));
        assertEquals("R$ 250.65", texto(a, R.id.txt_valor_total_coparticipacao_coparticipacao));
        assertTrue(tela(a).contains("Minha carteirinha"));

        // The barcode button copies the bill's digit line to the system clipboard.
        a.findViewById(R.id.btn_codigo_barras_faturas).performClick();
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("00190000090202611000100812451238295780000081245", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // the card summary that the login stored for this member: its button copies the number
        assertEquals("Copiar número da carteirinha", texto(a, R.id.btn_copiar_codigo_carteirinha_dashboard));
        // The card number is written under the key suffixed with 880451, then a new dashboard b is
        // opened. Its copy button strips the dots: 1900.0300.4512 becomes 190003004512.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("carteirinha_dashboard_codigo880451", "1900.0300.4512").commit();
        DashboardActivity b = abre();
        b.findViewById(R.id.btn_copiar_codigo_carteirinha_dashboard).performClick();
        assertEquals("190003004512", cm.getPrimaryClip().getItemAt(0).getText().toString());

        // "ver fatura" opens the chosen bill's detail
        a.findViewById(R.id.btn_ver_fatura_fatura).performClick();
        // Idling lets the navigation to the bill detail run before the destination is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.detalhe_boleto_fragment, Navigation.findNavController(a, R.id.layoutFrag).getCurrentDestination().getId());
    }

    @Test
    public void coparticipacaoComSenhaRecusadaNaoMostraValores() throws Exception {
        iniciaServidor("usuarios.json", t -> t.replace("7f3a9c21e5b84d06a1c2e9f4b7d05a38", "outra-chave"));
        gravaLogin();
        DashboardActivity a = abre();
        // Waiting for the bill request text means the home's loads have run, so the empty copay
        // title is checked after them and not before.
        espera(() -> !texto(a, R.id.txt_solicitacao_fatura).isEmpty());
        assertEquals("", texto(a, R.id.txt_titulo_mes_coparticipacao));
    }

    @Test
    public void toqueNoServicoAbreODestinoOuAAtividade() throws Exception {
        iniciaServidor();
        DashboardActivity a = abre();
        // Prescrições is a navigation destination inside the dashboard.
        tocaServico(a, "Prescrições");
        assertEquals(R.id.prescrico_fragment, Navigation.findNavController(a, R.id.layoutFrag).getCurrentDestination().getId());

        // Each tap uses a fresh dashboard, because the previous tap has already navigated away or
        // started an activity.
        DashboardActivity b = abre();
        // Discards what the start queued, so the list below holds only the Emergência tap.
        iniciadas(b);
        tocaServico(b, "Emergência");
        assertEquals(List.of(EmergenciaActivity.class.getName()), iniciadas(b));

        // a login-required item sends a visitor to the settings tab, where the login is
        DashboardActivity c = abre();
        tocaServico(c, "Carteirinha");
        assertEquals(R.id.config_fragment, Navigation.findNavController(c, R.id.layoutFrag).getCurrentDestination().getId());
    }

    @Test
    public void grupoAbreGrupoActivityComOsSeusServicos() throws Exception {
        // Inserts a group item (id 500, weight 99) holding one Emergência entry, just before the
        // existing Emergência entry.
        iniciaServidor("configuracoes.json", t -> t.replace("{ \"id\": 43, \"label\": \"Emergência\",",
                "{ \"id\": 500, \"tipo\": \"grupo\", \"label\": \"Atendimento\", \"icone\": \"dash_atendimento\", \"funcionalidades\": [{ \"id\": 43, \"label\": \"Emergência\", \"icone\": \"dash_emergencia\" }],"
                        + " \"login_obrigatorio\": false, \"peso\": 99 }, { \"id\": 43, \"label\": \"Emergência\","));
        DashboardActivity a = abre();
        iniciadas(a);
        tocaServico(a, "Atendimento");
        Intent grupo = shadowOf(a).getNextStartedActivity();
        assertEquals(GrupoActivity.class.getName(), grupo.getComponent().getClassName());

        // The group activity is built from the intent the tap fired, so it receives the group's
        // features. Its first fragment's view is the list.
        GrupoActivity g = Robolectric.buildActivity(GrupoActivity.class, grupo).setup().get();
        RecyclerView lista = (RecyclerView) g.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(List.of("Emergência"), textos(lista));
        lista.getChildAt(0).performClick();
        assertEquals(EmergenciaActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void servicoComVersaoMinimaOuBloqueadoNaoAbre() throws Exception {
        // Adds version_minimal_android 700 and a message to the entry with weight 35. After that,
        // tapping Prescrições only shows an alert dialog.
        iniciaServidor("configuracoes.json", t -> t.replace("\"esconde_para_visitante\": false, \"peso\": 35 }",
                "\"esconde_para_visitante\": false, \"peso\": 35, \"version_minimal_android\": 700, \"version_minimal_msg\": \"Atualize para usar.\" }"));
        DashboardActivity a = abre();
        tocaServico(a, "Prescrições");
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        // The destination stays on dashboard_fragment, so the blocked tap did not navigate.
        assertEquals(R.id.dashboard_fragment, Navigation.findNavController(a, R.id.layoutFrag).getCurrentDestination().getId());

        // the operator blocks the features: the message shows instead
        iniciaServidor("configuracoes.json", t -> t.replace("\"bloqueia_funcionalidades\": \"0\"",
                "\"bloqueia_funcionalidades\": \"1\", \"tx_bloqueia_mensagem\": \"Serviços em manutenção.\""));
        DashboardActivity b = abre();
        iniciadas(b);
        tocaServico(b, "Emergência");
        // Takes the first DialogFragment attached to the activity; get() throws if there is none,
        // which fails the test.
        androidx.fragment.app.DialogFragment aviso = (androidx.fragment.app.DialogFragment) b.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof androidx.fragment.app.DialogFragment).findFirst().get();
        assertEquals("Serviços em manutenção.", ((TextView) aviso.getDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(iniciadas(b).isEmpty());
    }

    @Test
    public void bannerTocadoAbreSuaFuncionalidade() throws Exception {
        // Changes the banner_rede banner's target feature from 4 to 6. With 6, tapping the first
        // page lands on prescrico_fragment.
        iniciaServidor("carrossel.json", t -> t.replace("\"banner_rede.png\", \"idFuncionalidade\": \"4\"", "\"banner_rede.png\", \"idFuncionalidade\": \"6\""));
        DashboardActivity a = abre();
        // The carousel's first child holds the pages. They appear after loading, so the test waits
        // for at least one.
        ViewGroup paginas = (ViewGroup) ((ViewGroup) a.findViewById(R.id.carouselView)).getChildAt(0);
        espera(() -> paginas.getChildCount() > 0);
        paginas.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.prescrico_fragment, Navigation.findNavController(a, R.id.layoutFrag).getCurrentDestination().getId());
    }

    @Test
    public void questionarioAbreERespondidoNaoVoltaAAparecer() throws Exception {
        iniciaServidor();
        gravaLogin();
        DashboardActivity a = abre();
        List<String> abertas = new ArrayList<>();
        // Each poll empties the queue, so the intents are gathered in abertas. Checking only the
        // latest poll could miss a survey intent consumed by an earlier one.
        espera(() -> {
            abertas.addAll(iniciadas(a));
            return abertas.contains(QuestionarioDinamicoFragment.class.getName());
        });

        QuestionarioDinamicoFragment q = Robolectric.buildActivity(QuestionarioDinamicoFragment.class).setup().get();
        // View 711 is looked up by a numeric id; its presence means the questions have been laid
        // out.
        espera(() -> q.findViewById(711) != null);
        assertEquals("Pesquisa de satisfação", texto(q, R.id.txt_title_questionario_dinamico));
        q.findViewById(711).performClick();
        q.findViewById(R.id.btn_save_questionario_dinamico).performClick();
        // The message layout turns visible once the save completes.
        espera(() -> q.findViewById(R.id.ly_questionatio_mensagem).getVisibility() == View.VISIBLE);

        // answered: the next dashboard does not ask again
        DashboardActivity b = abre();
        // The second home waits for its bills. It then advances the looper three seconds, sleeps
        // for work off the looper, and idles again, so a survey launch would already be queued
        // before the check.
        espera(() -> tela(b).contains("Vencida"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(iniciadas(b).contains(QuestionarioDinamicoFragment.class.getName()));
    }

    @Test
    public void questionarioComDuasObrigatoriasNaoSalvaComUmaSoRespondida() throws Exception {
        // Appends question 72, marked mandatory, after the first question. The match includes the
        // file's exact whitespace before "]}".
        iniciaServidor("pesquisas.json", t -> t.replace("<p>Vamos melhorar.</p>\"}\n      ]}", "<p>Vamos melhorar.</p>\"}]}, {\"idQuestao\": 72,"
                + " \"tituloQuestao\": \"Recomendaria?\", \"inPreenhimentoObrigatorio\": true, \"opcoes\": [{\"idOpcao\": 721, \"descricaoOpcao\": \"Sim\"}]}"));
        gravaLogin();
        QuestionarioDinamicoFragment q = Robolectric.buildActivity(QuestionarioDinamicoFragment.class).setup().get();
        espera(() -> q.findViewById(711) != null);
        q.findViewById(711).performClick();
        q.findViewById(R.id.btn_save_questionario_dinamico).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With one mandatory question unanswered, save shows the toast and the questions layout
        // stays visible.
        assertEquals("Preenchimento Obrigatório", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, q.findViewById(R.id.ly_questionatio_questoes).getVisibility());
    }

    @Test
    public void versaoNovaAbreAvisoQueLevaALoja() throws Exception {
        // Raises the notified version from 594 to 600; the notice then shows 600 as "6.0.0".
        iniciaServidor("configuracoes.json", t -> t.replace("\"notificar_att_ultima_versao_app_android\": \"594\"",
                "\"notificar_att_ultima_versao_app_android\": \"600\""));
        DashboardActivity a = abre();
        assertTrue(iniciadas(a).contains(AtualizacaoVersaoActivity.class.getName()));

        AtualizacaoVersaoActivity v = Robolectric.buildActivity(AtualizacaoVersaoActivity.class).setup().get();
        espera(() -> texto(v, R.id.txt_label_versao_nova).equals("Nova versão: 6.0.0"));
        assertEquals("Nova versão disponível", texto(v, R.id.textview_atualizacao_titulo));
        v.findViewById(R.id.button_atualizar).performClick();
        // The update button opens the store page for the app's own package through a market: URI.
        assertEquals("market://details?id=com.bradebex.cassi", shadowOf(v).getNextStartedActivity().getDataString());
    }

    @Test
    public void termosDeTerceirosPendentesAbremSobreAHome() throws Exception {
        // an operator with the specific LGPD flow; lgpd.json holds a third-party term of operator 19
        iniciaServidor("configuracoes.json", t -> t.replace("\"msg_bemvindo_inbox\"", "\"dominioLgpdEspecifico\": \"{{base}}servicos/lgpd/\", \"msg_bemvindo_inbox\""));
        gravaLogin();
        LgpdTerceirosActivity terceiros = AppComServidor.abre(abre(), LgpdTerceirosActivity.class);
        // its page lists the pending term
        WebView pagina = (WebView) terceiros.getSupportFragmentManager().getFragments().get(0).requireView();
        // Waits until the WebView has loaded a URL, then checks the page that
        // AppComServidor.pagina returns for it.
        espera(() -> shadowOf(pagina).getLastLoadedUrl() != null);
        assertTrue(AppComServidor.pagina(shadowOf(pagina).getLastLoadedUrl()).contains("Programa de telemonitoramento"));
    }

    @Test
    public void boasVindasNotificaEFicaEmMensagensUmaVez() throws Exception {
        // Inserts a Mensagens item (id 1) before Carteirinha, so the inbox can be reached from the
        // list.
        iniciaServidor("configuracoes.json", t -> t.replace("{ \"id\": 3, \"label\": \"Carteirinha\"",
                "{ \"id\": 1, \"label\": \"Mensagens\", \"icone\": \"dash_noticias\", \"login_obrigatorio\": false, \"peso\": 70 }, { \"id\": 3, \"label\": \"Carteirinha\""));
        DashboardActivity a = abre();
        ShadowNotificationManager notificacoes = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // The welcome text arrives as exactly one notification.
        espera(() -> notificacoes.size() == 1);
        assertEquals("Bem-vindo à CASSI!", notificacoes.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        iniciadas(a);
        tocaServico(a, "Mensagens");
        // The inbox is built from the intent the Mensagens tap fired.
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertNotNull(AppComServidor.comTexto(inbox, "Bem-vindo à CASSI!"));

        // once per install: the next home stores and notifies nothing more
        abre();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, notificacoes.size());
        assertEquals(1, new InboxDAO(context).findAll().size());
    }

    @Test
    public void boasVindasComAspasNotifica() throws Exception {
        iniciaServidor("configuracoes.json", t -> t.replace("{ \"id\": 3, \"label\": \"Carteirinha\"",
                "{ \"id\": 1, \"label\": \"Mensagens\", \"icone\": \"dash_noticias\", \"login_obrigatorio\": false, \"peso\": 70 }, { \"id\": 3, \"label\": \"Carteirinha\"")
                .replace("\"Bem-vindo à CASSI!\"", "\"Bem-vindo ao \\\"Meu CASSI\\\"!\""));
        abre();
        ShadowNotificationManager notificacoes = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        espera(() -> notificacoes.size() == 1);
        assertEquals("Bem-vindo ao \"Meu CASSI\"!", notificacoes.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private DashboardActivity abreComOfertaDeBiometria() throws Exception {
        iniciaServidor();
        gravaLogin();
        // what a login leaves: ask once about biometrics
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perguntar_biometria", true).commit();
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(true);
        return abre();
    }

    @Test
    public void ofertaDeBiometriaRecusadaGuardaAEscolha() throws Exception {
        abreComOfertaDeBiometria();
        // The latest dialog is the offer. Cancelling it closes it and stores both flags as false,
        // so the offer is not asked again.
        android.app.AlertDialog oferta = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        oferta.findViewById(R.id.button_cancelar).performClick();
        assertFalse(oferta.isShowing());
        assertFalse(new Biometria().getBiometria(context));
        assertFalse(new Biometria().getPerguntarBiometria(context));
    }

    @Test
    public void respostaDoPromptDeBiometriaGuardaAEscolha() throws Exception {
        // (the prompt itself needs the AndroidKeyStore, which the host lacks)
        DashboardActivity a = abreComOfertaDeBiometria();
        // The home is the first child fragment of the navigation host in layoutFrag.
        androidx.fragment.app.Fragment inicio = a.getSupportFragmentManager().findFragmentById(R.id.layoutFrag).getChildFragmentManager().getFragments().get(0);
        // the prompt reports to BiometriaAuthCallback: success turns biometrics on, an error off
        java.lang.reflect.Constructor<BiometricPrompt.AuthenticationResult> resultado = BiometricPrompt.AuthenticationResult.class
                .getDeclaredConstructor(BiometricPrompt.CryptoObject.class, int.class);
        resultado.setAccessible(true);
        BiometriaAuthCallback callback = new BiometriaAuthCallback(new Biometria(), (StartFragment) inicio);
        callback.onAuthenticationSucceeded(resultado.newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
        assertTrue(new Biometria().getBiometria(context));
        // An error after a success turns the flag back off, so each callback writes the flag.
        callback.onAuthenticationError(BiometricPrompt.ERROR_USER_CANCELED, "cancelado");
        assertFalse(new Biometria().getBiometria(context));
    }
}
