/*
 * Robolectric tests that each feature route of OpenFuncionalidade reaches the right place. setUp
 * stores an edited copy of the shipped configuration, labelling each feature "Título " plus its
 * enum name and adding two settings, then builds a bare activity whose shadow records the intents
 * it starts. proxima pops those intents one at a time. TELAS drives the activity route through
 * both abre and abreNavigation, with or without a login detour. ESPECIFICAS drives the starters
 * and the fragment each numbered activity shows, falling back to the unavailable screen. Other
 * tests cover graph destinations with a recording navigator, a link with no address, a denied
 * permission and the inbox list.
 */
package br.com.lannevio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.Navigator;
import androidx.test.core.app.ApplicationProvider;

import com.bradebex.cassi.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import br.com.lannevio.alarme.ListAlarmeActivity;
import br.com.lannevio.autorizacao.AutorizacaoActivity;
import br.com.lannevio.biometriafacial.intro.IntroCadastroBiometricoActivity;
import br.com.lannevio.cadastro.CadastroActivity;
import br.com.lannevio.cartaovirtual.selecionarusuario.SelecionarUsuarioActivity;
import br.com.lannevio.cassi.funcionalidadeespecifica.ContribuicoesFragment;
import br.com.lannevio.consulta.home.ConsultaActivity;
import br.com.lannevio.dashboard.DashboardActivity;
import br.com.lannevio.declaracao.ListDeclaracaoActivity;
import br.com.lannevio.emergencia.EmergenciaActivity;
import br.com.lannevio.epharma.EPharmaActivity;
import br.com.lannevio.funcionalidesespecificas.FuncionalidadeEspecifica16Activity;
import br.com.lannevio.funcionalidesespecificas.FuncionalidadeEspecifica2Activity;
import br.com.lannevio.funcionalidesespecificas.ServicoIndisponivelFragment;
import br.com.lannevio.inbox.InboxActivity;
import br.com.lannevio.interacao.InteracaoActivity;
import br.com.lannevio.login.LoginParsedTO;
import br.com.lannevio.login.UsuarioAcessoTO;
import br.com.lannevio.login.login.LoginActivity;
import br.com.lannevio.medicamento.MedicamentoActivity;
import br.com.lannevio.noticia.WebviewActivity;
import br.com.lannevio.persistencia.dao.ConfiguracaoDAO;
import br.com.lannevio.persistencia.dao.InboxDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.persistencia.po.ConfiguracaoPO;
import br.com.lannevio.persistencia.po.InboxPO;
import br.com.lannevio.redenacional.RedeNacionalActivity;
import br.com.lannevio.reembolsocms.lista.ReembolsoCMSActivity;
import br.com.lannevio.reembolsoextrato.lista.ReembolsoExtratoActivity;
import br.com.lannevio.resultadoexames.ResultadoExamesActivity;
import br.com.lannevio.revista.ListRevistaActivity;
import br.com.lannevio.segundavia.listagem.ListSegundaViaActivity;
import br.com.lannevio.solicitacaoautorizacao.lista.ProtocoloListActivity;
import br.com.lannevio.tempoespera.ListTempoEsperaActivity;
import br.com.lannevio.to.InboxTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.LinkExternoActivity;
import servidor.ServidorStub;

/** The activity and navigation routes to the features, through OpenFuncionalidade. */
@RunWith(RobolectricTestRunner.class)
public class OpenFuncionalidadeTest {

    /**
     * Service-unavailable screen: expected in TELAS column 3 for many features and the default
     * fragment in the ESPECIFICAS test.
     */
    private static final Class<?> INDISPONIVEL = ServicoIndisponivelFragment.class;

    /**
     * Each feature with an activity or a starter: whether a visitor goes to the login first, the
     * activity it opens and the screen that activity shows for Cassi (null: a screen of another
     * feature's own, not looked at here). FE16 is set to need no login in the configuration.
     */
    private static final Object[][] TELAS = {
            {FuncionalidadeTP.DASHBOARD, false, DashboardActivity.class, null},
            {FuncionalidadeTP.INBOX, false, InboxActivity.class, InboxActivity.Frag.class},
            {FuncionalidadeTP.AGENDAMENTO, true, ConsultaActivity.class, INDISPONIVEL},
            {FuncionalidadeTP.MEDICAMENTOS, false, MedicamentoActivity.class, INDISPONIVEL},
            {FuncionalidadeTP.ALARMES, false, ListAlarmeActivity.class, INDISPONIVEL},
            {FuncionalidadeTP.AUTORIZACOES, true, AutorizacaoActivity.class, INDISPONIVEL},
            {FuncionalidadeTP.ATUALIZACAO_DADOS, true, CadastroActivity.class, INDISPONIVEL},
            {FuncionalidadeTP.REVISTAS_E_MANUAIS, false, ListRevistaActivity.class, INDISPONIVEL},
            {FuncionalidadeTP.INTERACAO, false, InteracaoActivity.class, INDISPONIVEL},
            {FuncionalidadeTP.DECLARACAO, true, ListDeclaracaoActivity.class, null},
            {FuncionalidadeTP.EPHARMA, true, EPharmaActivity.class, null},
            {FuncionalidadeTP.REDE_NACIONAL, false, RedeNacionalActivity.class, INDISPONIVEL},
            {FuncionalidadeTP.LINK, false, WebviewActivity.class, null},
            {FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_2, true, FuncionalidadeEspecifica2Activity.class, ContribuicoesFragment.class},
            {FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_16, false, FuncionalidadeEspecifica16Activity.class, INDISPONIVEL},
            {FuncionalidadeTP.FILA_ESPERA, false, ListTempoEsperaActivity.class, INDISPONIVEL},
            {FuncionalidadeTP.RESULTADO_EXAMES, true, ResultadoExamesActivity.class, INDISPONIVEL},
            {FuncionalidadeTP.LINK_NAVEGADOR_EXTERNO, false, LinkExternoActivity.class, null},
            {FuncionalidadeTP.SEGUNDA_VIA_CARTAO, true, ListSegundaViaActivity.class, INDISPONIVEL},
            {FuncionalidadeTP.EMERGENCIA, false, EmergenciaActivity.class, null},
            {FuncionalidadeTP.CARTAO_VIRTUAL, true, SelecionarUsuarioActivity.class, null},
            {FuncionalidadeTP.SOLICITACAO_AUTORIZACOES, true, ProtocoloListActivity.class, INDISPONIVEL},
            {FuncionalidadeTP.REEMBOLSOCMS, true, ReembolsoCMSActivity.class, null},
            {FuncionalidadeTP.EXTRATOREEMBOLSO, true, ReembolsoExtratoActivity.class, null},
            {FuncionalidadeTP.BIOMETRIAFACIAL, true, IntroCadastroBiometricoActivity.class, null},
    };

    /**
     * context is the application context used for the DAOs, preferences and package manager;
     * origem is a bare activity whose shadow records every startActivity for proxima.
     */
    private Context context;
    private Activity origem;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        // the shipped configuration, with a title for every feature
        ObjectMapper mapper = new ObjectMapper();
        // Only the "cassi" node of the stub server's configuracoes.json is taken, edited and saved
        // back as the whole stored configuration.
        ObjectNode config = (ObjectNode) mapper.readTree(new File(ServidorStub.pastaPadrao(), "configuracoes.json")
                .toURI().toURL()).get("cassi");
        for (FuncionalidadeTP tp : FuncionalidadeTP.values()) {
            // Labels are keyed by each feature's code and derived from its enum name, so a title
            // can be predicted from the name alone: INBOX expects "Título INBOX".
            config.put("labelfunc_" + tp.getCodigo(), "Título " + tp.name());
        }
        config.put("func_66_semlogin", "1");
        config.put("func_31_url", "http://127.0.0.1/contribuicoes");
        // The edited node is stored as one JSON string, so the two settings above and the labels
        // reach the app through the stored configuration.
        new ConfiguracaoDAO(context).createOrUpdate(new ConfiguracaoPO(mapper.writeValueAsString(config)));
        // the stored configuration replaces the one another test left in memory, as a download does
        br.com.lannevio.util.CustomizacaoCliente.refreshConfiguracao(context);
        // setup() runs create, start and resume, so the activity can start others and the shadow
        // can record them.
        origem = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Each call consumes one recorded intent; null means nothing more was started, which the
     * negative tests assert.
     */
    private Intent proxima() {
        return shadowOf(origem).getNextStartedActivity();
    }

    @Test
    public void cadaFuncionalidadeAbrePelaRotaDeActivityESuaTela() throws Exception {
        // cobertas collects every feature the table tests, for the coverage check after the loop.
        List<FuncionalidadeTP> cobertas = new ArrayList<>();
        for (Object[] linha : TELAS) {
            FuncionalidadeTP tp = (FuncionalidadeTP) linha[0];
            Class<?> activity = (Class<?>) linha[2];
            cobertas.add(tp);
            Map<String, String> params = new HashMap<>();
            // Every feature gets the same idRegistroParam; rows that need login must forward it on
            // the login intent.
            params.put("idRegistroParam", "http://127.0.0.1/registro");

            new OpenFuncionalidade(tp, params).abre(origem);
            Intent intent = proxima();
            assertNotNull(tp.name(), intent);
            // Column 1 chooses the expected route: true means a visitor is sent to LoginActivity
            // with the feature as login.redirect, false means the feature's activity opens
            // directly.
            if ((Boolean) linha[1]) {
                // a visitor goes to the login, which opens the feature after it
                assertEquals(tp.name(), LoginActivity.class.getName(), intent.getComponent().getClassName());
                assertEquals(tp, intent.getSerializableExtra("login.redirect"));
                assertEquals("http://127.0.0.1/registro", intent.getStringExtra("idRegistroParam"));
                // The login intent is swapped for a direct one to the feature's class, so the
                // manifest and screen checks below look at the feature and not at the login.
                intent = new Intent(context, tp.getFuncionalidadeClazz(context));
            } else {
                assertEquals(tp.name(), activity.getName(), intent.getComponent().getClassName());
            }
            // resolveActivity gives null for an activity not declared in the manifest, which the
            // message names.
            assertNotNull(tp.name() + " no manifest", context.getPackageManager().resolveActivity(intent, 0));

            // a feature without a destination in the graph takes the same route by abreNavigation
            new OpenFuncionalidade(tp, params).abreNavigation(origem, new View(origem));
            // abreNavigation, here with a fresh View holding no NavController, must end on the
            // same class as abre: LoginActivity for login rows, otherwise column 2's activity.
            assertEquals(tp.name(), ((Boolean) linha[1] ? LoginActivity.class : activity).getName(),
                    proxima().getComponent().getClassName());

            if (linha[3] != null) {
                // Only rows with an expected screen are built, from the direct intent, and run
                // through setup so the fragment is attached to R.id.container.
                AppCompatActivity tela = (AppCompatActivity) Robolectric.buildActivity(activity.asSubclass(Activity.class), intent).setup().get();
                Fragment fragment = tela.getSupportFragmentManager().findFragmentById(R.id.container);
                // The container must hold column 3's class exactly, and the action bar shows
                // setUp's label, e.g. "Título INBOX" for InboxActivity.Frag.
                assertEquals(tp.name(), linha[3], fragment.getClass());
                assertEquals("Título " + tp.name(), tela.getSupportActionBar().getTitle());
            }
        }
        // every feature with an activity or a starter is in the table, but the two that open no
        // activity of their own (Chrome for telecare, the attendant's initializer)
        for (FuncionalidadeTP tp : FuncionalidadeTP.values()) {
            // Coverage: any feature whose getFuncionalidadeClazz is non-null must appear in TELAS;
            // MOSIA_TELECARE is the only one skipped by name.
            if (tp.getFuncionalidadeClazz(context) != null && tp != FuncionalidadeTP.MOSIA_TELECARE) {
                assertTrue(tp.name(), cobertas.contains(tp));
            }
        }
    }

    /**
     * Each FuncionalidadeEspecificaNActivity, the starter that picks it (null: none) and the
     * fragment it shows for Cassi, or the service-unavailable screen while that class isn't in
     * the build (null: Cassi has none).
     */
    private static final String[][] ESPECIFICAS = {
            {"2", "2", "cassi.funcionalidadeespecifica.ContribuicoesFragment"},
            {"4", null, "cassi.funcionalidadeespecifica.VisaoCassiFragment"},
            {"7", "7", "cassi.telemedicina.TelemedicinaRn"},
            {"8", null, "cassi.outrosservicosrn.OutrosServicosRNFragment"},
            {"9", null, "cassi.funcionalidadeespecifica.BemCassiFragment09"},
            {"10", "10", "cassi.falecomcassirn.FaleComCassiFragment"},
            {"11", "11", "cassi.adesaowebrn.AdesaoWebRNFragment"},
            {"12", "12", "cassi.primeiroacessorn.PrimeiroAcessoRn"},
            {"13", "13", "cassi.reembolso.ReembolsoRNFragment"},
            {"14", "14", "cassi.imcrn.ImcFragment"},
            {"15", "15", "cassi.sobrecassi.ui.SobreCassiFragment"},
            {"16", "16", null},
            {"17", "17", "cassi.rcvrn.RcvRnFragment"},
            {"18", "18", "cassi.ouvidoriarn.OuvidoriaFragment"},
            {"19", "19", "planos.PlanosFragment"},
            {"20", "20", "cassi.alteracaoformapagamento.AlteracaoFormaPagamentoRn"},
            {"22", "22", "cassi.recadastramentodependentesrn.RecadastramentoDependentesRn"},
            {"25", "25", "cassi.demonstrativoir.DemonstrativoIr"},
            {"26", "26", "cassi.medicamentos.Medicamentos"},
            {"27", "27", "cassi.avisoreajuste.Avisoreajuste"},
            {"28", null, "cassi.indicarprestador.Indicarprestador"},
            {"31", "31", "cassi.boletimeleitoral.BoletimEleitoral"},
    };

    @Test
    public void cadaStarterEscolheSuaActivityQueMostraOFragmentDaOperadora() throws Exception {
        // Classes are found by building names: the row {"10", "10", ...} loads
        // FuncionalidadeEspecifica10Activity and FuncionalidadeEspecifica10Starter from this
        // package.
        String pacote = "br.com.lannevio.funcionalidesespecificas.FuncionalidadeEspecifica";
        for (String[] linha : ESPECIFICAS) {
            Class<?> activity = Class.forName(pacote + linha[0] + "Activity");
            // A null starter column skips the starter check; those activities are still opened
            // directly below.
            if (linha[1] != null) {
                FuncionalidadeTP.FuncionalidadeStarter starter = (FuncionalidadeTP.FuncionalidadeStarter)
                        Class.forName(pacote + linha[1] + "Starter").getDeclaredConstructor().newInstance();
                // The starter, made through its no-argument constructor, must pick exactly this
                // activity.
                assertEquals(activity, starter.escolheActivityInicial(context));
            }
            // The expectation starts as the unavailable screen; row 16 with a null fragment column
            // keeps it, and a named class replaces it only when Class.forName finds it.
            String esperado = INDISPONIVEL.getName();
            if (linha[2] != null) {
                try {
                    esperado = Class.forName("br.com.lannevio." + linha[2]).getName();
                } catch (ClassNotFoundException e) {
                    // not in the build: the fallback shows
                }
            }
            // Every numbered activity gets idRegistroParam "7".
            Intent intent = new Intent(context, activity).putExtra("idRegistroParam", "7");
            assertNotNull(activity.getName() + " no manifest", context.getPackageManager().resolveActivity(intent, 0));
            // Only create() runs, so executePendingTransactions forces any fragment transaction
            // committed in onCreate to finish before findFragmentById reads the container.
            AppCompatActivity tela = (AppCompatActivity) Robolectric.buildActivity(activity.asSubclass(Activity.class), intent).create().get();
            tela.getSupportFragmentManager().executePendingTransactions();
            Fragment fragment = tela.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(activity.getName(), esperado, fragment.getClass().getName());
            // The title follows setUp's label rule with the enum name built from the number: row 4
            // expects "Título FUNCIONALIDADE_ESPECIFICA_4".
            assertEquals("Título FUNCIONALIDADE_ESPECIFICA_" + linha[0], tela.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void linkSemEnderecoNaoAbreEInicializadorRodaSemActivity() throws Exception {
        // LINK opened with no parameters must start nothing, so proxima() stays null.
        new OpenFuncionalidade(FuncionalidadeTP.LINK).abre(origem);
        assertNull(proxima());
        // MOSIA_ATENDENTE starts no activity either; its only checked effect is the
        // mosia_atendente_token key in the default preferences.
        new OpenFuncionalidade(FuncionalidadeTP.MOSIA_ATENDENTE).abreNavigation(origem, new View(origem));
        assertNull(proxima());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).contains("mosia_atendente_token"));
    }

    /** Stands in for the fragment navigator: records where the graph went, creates no fragment. */
    @Navigator.Name("fragment")
    public static class Registrador extends Navigator<NavDestination> {
        /**
         * A plain NavDestination per fragment entry lets nav_graph be parsed and navigated with no
         * fragment class or FragmentManager involved.
         */
        @NonNull
        @Override
        public NavDestination createDestination() {
            return new NavDestination(this);
        }
    }

    @Test
    public void cadaDestinoDoGrafoAbrePelaRotaDeNavegacao() throws Exception {
        // Registrador, named "fragment", is added before setGraph so the graph's fragment
        // destinations go to it instead of the navigator that creates fragments.
        NavController nav = new NavController(context);
        nav.getNavigatorProvider().addNavigator(new Registrador());
        nav.setGraph(R.navigation.nav_graph);
        View view = new View(origem);
        // Binding nav to this view lets abreNavigation reach the controller through the view.
        Navigation.setViewNavController(view, nav);
        for (FuncionalidadeTP tp : FuncionalidadeTP.values()) {
            // Features with no graph destination, id zero or below, are skipped; their activity
            // route is covered by the TELAS test.
            if (tp.getFuncionalidadeNavigation() <= 0) {
                continue;
            }
            new OpenFuncionalidade(tp).abreNavigation(origem, view);
            List<Integer> ids = new ArrayList<>();
            // Walking up from the current destination through its parents means a feature whose id
            // names a nested graph also passes when navigation entered that graph.
            for (NavDestination d = nav.getCurrentDestination(); d != null; d = d.getParent()) {
                ids.add(d.getId());
            }
            assertTrue(tp.name(), ids.contains(tp.getFuncionalidadeNavigation()));
        }
    }

    @Test
    public void acessoNegadoNaoAbreNada() throws Exception {
        // The stored login grants nothing for MEDICAMENTOS: its one access entry carries that code
        // with hasPermissao false.
        UsuarioAcessoTO acesso = new UsuarioAcessoTO();
        acesso.setIdFuncionalidade(FuncionalidadeTP.MEDICAMENTOS.getCodigo());
        acesso.setHasPermissao(false);
        LoginParsedTO login = new LoginParsedTO();
        login.setUsuarioLogado(new UsuarioTO());
        login.setUsuarioAcessoTOList(Collections.singletonList(acesso));
        // The login is persisted before any open, so both routes below run their permission check
        // against it.
        new UsuarioDAO(context).persisteLogin(login);
        // false tries abre and true abreNavigation; each must throw SemPermissaoException with
        // nothing started, and fail() catches a route that returns normally.
        for (boolean navegacao : new boolean[]{false, true}) {
            try {
                OpenFuncionalidade open = new OpenFuncionalidade(FuncionalidadeTP.MEDICAMENTOS);
                if (navegacao) {
                    open.abreNavigation(origem, new View(origem));
                } else {
                    open.abre(origem);
                }
                fail("acesso negado aberto");
            } catch (SemPermissaoException e) {
                assertNull(proxima());
            }
        }
    }

    @Test
    public void caixaDeEntradaMostraAsMensagensGuardadas() throws Exception {
        // Two messages are stored: the first marked with the DM send type, the second left with
        // its default type.
        InboxTO boasVindas = new InboxTO();
        boasVindas.fillBoasVindas("Bem-vindo à CASSI!");
        boasVindas.setTipoEnvio(EnvioInboxTP.DM.ordinal());
        new InboxDAO(context).create(new InboxPO(boasVindas));
        InboxTO outra = new InboxTO();
        outra.fillBoasVindas("Sua guia foi autorizada");
        new InboxDAO(context).create(new InboxPO(outra));

        new OpenFuncionalidade(FuncionalidadeTP.INBOX).abre(origem);
        // abre's recorded intent is what builds the real InboxActivity here.
        InboxActivity tela = Robolectric.buildActivity(InboxActivity.class, proxima()).setup().get();
        ListView lista = tela.findViewById(android.R.id.list);
        assertEquals(2, lista.getAdapter().getCount());
        // the newest first, each with the icon of its state (new message; a DM gets the star)
        View linha = lista.getAdapter().getView(1, null, lista);
        TextView mensagem = linha.findViewById(R.id.textView1);
        assertEquals("Bem-vindo à CASSI!", mensagem.getText().toString());
        // getCompoundDrawables()[0] is the left drawable; its shadow reports the resource it was
        // created from.
        assertEquals(R.drawable.icon_label_message_new_star,
                shadowOf(mensagem.getCompoundDrawables()[0]).getCreatedFromResId());
    }
}
