/*
 * Opens each React Native feature screen through the app's own entry points: dashboard navigation,
 * ActivityRN, a feature activity, or a fragment added to a bare host. It checks the props handed
 * to the ReactRootView that runs "funcionalidadesRN". setUp fetches the configuration from the
 * stub server with ProcessoConfiguracao, reloads CustomizacaoCliente, persists a login built from
 * usuarios.json and only then builds DashboardActivity, so every screen reads the same stored
 * state. props is the shared check: two beneficiaries, the feature id, a base_url derived from the
 * stub server's base, and operadora "19". The tests also cover back handling, view recreation
 * after the back stack and the permission listener that React registers.
 */
package br.com.lannevio.funcionalidadesrn;

import static br.com.lannevio.AppComServidor.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.test.core.app.ApplicationProvider;

import com.bradebex.cassi.R;
import com.facebook.react.ReactRootView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.facebook.react.modules.core.PermissionAwareActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.cassi.autorizacoes.AutorizacaoRn;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;
import br.com.lannevio.configuracao.PreferenciasActivity;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.dashboard.DashboardActivity;
import br.com.lannevio.login.LoginParsedTO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.CustomizacaoCliente;
import servidor.ServidorStub;

/**
 * The React Native feature screens, logged in as the member with a dependant: each starts
 * "funcionalidadesRN" with the props built from the stored login and configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class FuncionalidadesRnTest {

    /**
     * Feature opened from the dashboard, its fragment, the key of its base_url (null: "") and
     * whether it hands on the record of a push or banner.
     */
    private static final Object[][] TELAS = {
            {FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_8, "cassi.outrosservicosrn.OutrosServicosRNFragment", 51, false},
            {FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_10, "cassi.falecomcassirn.FaleComCassiFragment", 53, true},
            {FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_11, "cassi.adesaowebrn.AdesaoWebRNFragment", 61, true},
            {FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_12, "cassi.primeiroacessorn.PrimeiroAcessoRn", 62, true},
            {FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_13, "cassi.reembolso.ReembolsoRNFragment", 63, true},
            {FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_14, "cassi.imcrn.ImcFragment", 64, true},
            {FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_17, "cassi.rcvrn.RcvRnFragment", 67, true},
            {FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_18, "cassi.ouvidoriarn.OuvidoriaFragment", 68, true},
            {FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_20, "cassi.alteracaoformapagamento.AlteracaoFormaPagamentoRn", 70, true},
            {FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_22, "cassi.recadastramentodependentesrn.RecadastramentoDependentesRn", 73, false},
            {FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_23, "gamificacao.GamificacaoFragment", 74, false},
            {FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_24, "pushaniversario.PushAniversarioRNFragment", 75, true},
            {FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_25, "cassi.demonstrativoir.DemonstrativoIr", 77, true},
            {FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_26, "cassi.medicamentos.Medicamentos", 78, true},
            {FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_27, "cassi.avisoreajuste.Avisoreajuste", 79, true},
            {FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_28, "cassi.indicarprestador.Indicarprestador", 80, true},
            {FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_31, "cassi.boletimeleitoral.BoletimEleitoral", 82, true},
            {FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_39, "cassi.clinicascassi.ClinicasCassi", 94, true},
            {FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_40, "cassi.renegociacaoDivida.RenegociacaoDivida", 96, true},
            {FuncionalidadeTP.PRESCRICOES, "cassi.prescricoesrn.PrescricoesFragment", null, false},
    };

    @Rule
    public AppComServidor app = new AppComServidor();

    /**
     * Kept so props can build the expected base_url from the stub server's base address.
     */
    private ServidorStub servidor;
    private Context context;
    private DashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        servidor = app.iniciaServidor();
        // ProcessoConfiguracao runs as an AsyncTask off the test thread. espera is given its
        // FINISHED status as the condition, so the configuration is saved before
        // refreshConfiguracao reads it.
        AsyncTask<?, ?, ?> configuracao = new ProcessoConfiguracao(context, null).execute();
        espera(() -> configuracao.getStatus() == AsyncTask.Status.FINISHED);
        // the configuration is kept per process; each test is a new one
        CustomizacaoCliente.refreshConfiguracao(context);
        // The login is persisted before the dashboard is built, so the screens it opens find it
        // already stored.
        guardaLogin();
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /**
     * Stores the login of the member with a dependant as the app does after the server's answer:
     * one family member per beneficiary, with its login JSON; a blocked one is left out of the props.
     */
    private void guardaLogin() throws Exception {
        // Only the first entry of usuarios.json is used. Its retorno.beneficiarios become the
        // family group, and its login and login_chave become the logged user.
        JsonNode usuarios = new ObjectMapper().readTree(new File(ServidorStub.pastaPadrao(), "usuarios.json"));
        LoginParsedTO login = new LoginParsedTO();
        List<GrupoFamiliaTO> grupo = new ArrayList<>();
        for (JsonNode beneficiario : usuarios.get(0).get("retorno").get("beneficiarios")) {
            GrupoFamiliaTO to = new GrupoFamiliaTO();
            to.setNome(beneficiario.get("NOME").asText());
            // The whole beneficiary node is stored as its login JSON. props later parses it back
            // to read NOME.
            to.setJsonRetornoLogin(beneficiario.toString());
            grupo.add(to);
        }
        GrupoFamiliaTO bloqueado = new GrupoFamiliaTO();
        bloqueado.setNome("Ex-dependente");
        bloqueado.setJsonRetornoLogin("{\"NOME\":\"Ex-dependente\"}");
        bloqueado.setBloqueado(true);
        grupo.add(bloqueado);
        UsuarioTO usuario = new UsuarioTO();
        usuario.setLogin(usuarios.get(0).get("login").asText());
        usuario.setSenha(usuarios.get(0).get("login_chave").asText());
        login.setUsuarioLogado(usuario);
        login.setGrupoList(grupo);
        new UsuarioDAO(context).persisteLogin(login);
    }

    /** The props handed to the component, checked against the stored login and configuration. */
    private Bundle props(Fragment fragment, String id, Object url) throws Exception {
        // The cast requires the fragment's root view to be the ReactRootView itself.
        ReactRootView raiz = (ReactRootView) fragment.getView();
        assertEquals("funcionalidadesRN", raiz.getJSModuleName());
        Bundle props = raiz.getAppProperties();
        // Each array entry is itself the text of a JSON object, hence the second parse per
        // beneficiary.
        JSONArray beneficiarios = new JSONArray(props.getString("beneficiarios"));
        assertEquals(2, beneficiarios.length());
        assertEquals("Ana Paula Ferreira Lima", new JSONObject(beneficiarios.getString(0)).getString("NOME"));
        assertEquals("Lucas Ferreira Lima", new JSONObject(beneficiarios.getString(1)).getString("NOME"));
        JSONObject funcionalidade = new JSONObject(props.getString("funcionalidade"));
        assertEquals(id, funcionalidade.getString("id"));
        // Expected base_url by kind of url: null gives ""; a String such as
        // "paginas/saude-na-linha" gives base + that path; a number such as 51 gives base +
        // "servicos/rn/51/".
        assertEquals(url == null ? "" : servidor.getBase() + (url instanceof String ? url : "servicos/rn/" + url + "/"),
                funcionalidade.getString("base_url"));
        JSONObject configurador = new JSONObject(props.getString("configurador"));
        // The operadora comes from the configuration fetched in setUp.
        assertEquals("19", configurador.getString("operadora"));
        return props;
    }

    @Test
    public void cadaItemDoDashboardMostraSuaTelaComAsPropsEVoltaPeloReact() throws Exception {
        NavController nav = Navigation.findNavController(dashboard, R.id.layoutFrag);
        // The destinations live in the child manager of the fragment in layoutFrag; its primary
        // navigation fragment is the screen currently shown.
        FragmentManager fm = dashboard.getSupportFragmentManager().findFragmentById(R.id.layoutFrag).getChildFragmentManager();
        for (Object[] linha : TELAS) {
            FuncionalidadeTP tp = (FuncionalidadeTP) linha[0];
            Map<String, String> params = new HashMap<>();
            // Every screen gets the same record; the fourth TELAS column says whether it must
            // arrive as protocolo_id.
            params.put("idRegistroParam", "4512");
            // the settings' "report an error" topic, which only Fale com a CASSI reads
            params.put(PreferenciasActivity.REDIRECIONAR_RELATAR_ERRO_PARAM, "erros_app_cassi");
            new OpenFuncionalidade(tp, params).abreNavigation(dashboard, dashboard.findViewById(R.id.layoutFrag));
            // Fragment transactions from navigation are committed asynchronously; idling the main
            // looper lets the destination's fragment and view exist before they are read.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = fm.getPrimaryNavigationFragment();
            assertEquals(tp.name(), "br.com.lannevio." + linha[1], fragment.getClass().getName());
            JSONObject funcionalidade = new JSONObject(props(fragment, String.valueOf(tp.getCodigo()), linha[2]).getString("funcionalidade"));
            // The null fallback makes a missing key compare equal to the expected null, so rows
            // marked false assert there is no protocolo_id.
            assertEquals(tp.name(), (Boolean) linha[3] ? "4512" : null, funcionalidade.optString("protocolo_id", null));
            // Only FUNCIONALIDADE_ESPECIFICA_10 must carry the topic as type_message; every other
            // screen must leave it out.
            assertEquals(tp.name(), tp == FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_10 ? "erros_app_cassi" : null,
                    funcionalidade.optString("type_message", null));

            // no JS handles back: the instance manager hands it to the screen, which leaves it
            dashboard.getOnBackPressedDispatcher().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            // Returning to the dashboard destination makes each row start from the same place.
            assertEquals(tp.name(), R.id.dashboard_fragment, nav.getCurrentDestination().getId());
        }
    }

    @Test
    public void telaQueVoltaDaPilhaIniciaOReactDeNovo() throws Exception {
        NavController nav = Navigation.findNavController(dashboard, R.id.layoutFrag);
        FragmentManager fm = dashboard.getSupportFragmentManager().findFragmentById(R.id.layoutFrag).getChildFragmentManager();
        // Only these features are checked for recreation; rows of TELAS outside the list are
        // skipped, and the kept ones reuse their fragment class and base_url columns.
        List<FuncionalidadeTP> telas = java.util.Arrays.asList(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_8,
                FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_11, FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_12,
                FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_13, FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_14,
                FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_17, FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_18,
                FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_22, FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_26,
                FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_28, FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_40,
                FuncionalidadeTP.PRESCRICOES);
        for (Object[] linha : TELAS) {
            FuncionalidadeTP tp = (FuncionalidadeTP) linha[0];
            if (!telas.contains(tp)) {
                continue;
            }
            // Opened without parameters, because only the props shared by all screens are checked
            // after the return.
            new OpenFuncionalidade(tp).abreNavigation(dashboard, dashboard.findViewById(R.id.layoutFrag));
            shadowOf(Looper.getMainLooper()).idle();
            // another screen on top destroys the view; back recreates it on the same root view
            nav.navigate(R.id.config_fragment);
            shadowOf(Looper.getMainLooper()).idle();
            nav.popBackStack();
            shadowOf(Looper.getMainLooper()).idle();
            // After the pop, the shown fragment must still be the same screen class, and props
            // must hold on its recreated view.
            Fragment fragment = fm.getPrimaryNavigationFragment();
            assertEquals(tp.name(), "br.com.lannevio." + linha[1], fragment.getClass().getName());
            props(fragment, String.valueOf(tp.getCodigo()), linha[2]);

            // With inclusive false the dashboard stays on the stack as the start for the next row.
            nav.popBackStack(R.id.dashboard_fragment, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void componenteCadastralEActivityRNRepassamSoAsChavesDaFuncionalidade() throws Exception {
        // The map has the three keys ActivityRN passes on plus "outra"; the length of 3 checked
        // below proves "outra" is dropped.
        HashMap<String, Object> mapa = new HashMap<>();
        mapa.put(ActivityRN.ID_FUNC, "21");
        mapa.put(ActivityRN.BASE_URL, servidor.getBase() + "servicos/rn/21/");
        mapa.put(ActivityRN.ID_REGISTRO, "99");
        mapa.put("outra", "fica de fora");
        Activity origem = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityRN.Companion.open(origem, mapa);
        // Robolectric records the intent started from origem without running it, so ActivityRN is
        // built from that intent by hand.
        Intent intent = shadowOf(origem).getNextStartedActivity();
        ActivityRN tela = Robolectric.buildActivity(ActivityRN.class, intent).setup().get();
        Fragment fragment = tela.getSupportFragmentManager().findFragmentById(R.id.rn_frame);
        assertTrue(fragment instanceof RnFragment);
        // Passing 21 as a number makes props expect base + "servicos/rn/21/", the same value put
        // under BASE_URL above.
        JSONObject funcionalidade = new JSONObject(props(fragment, "21", 21).getString("funcionalidade"));
        assertEquals("99", funcionalidade.getString("protocolo_id"));
        assertEquals(3, funcionalidade.length());
        // The screen passes with either no action bar or a hidden one.
        assertTrue(tela.getSupportActionBar() == null || !tela.getSupportActionBar().isShowing());

        // back goes to React, which finishes the activity when JS doesn't handle it
        tela.onBackPressed();
        assertTrue(tela.isFinishing());
    }

    @Test
    public void telasAbertasPorActivityMostramSuasProps() throws Exception {
        // FE7 (telemedicine) opens only by its activity; the record of a push becomes protocolo_id
        Class<?> fe7 = Class.forName("br.com.lannevio.funcionalidesespecificas.FuncionalidadeEspecifica7Activity");
        Intent intent = new Intent(context, fe7).putExtra("idRegistroParam", "4512");
        AppCompatActivity tela = (AppCompatActivity) Robolectric.buildActivity(fe7.asSubclass(Activity.class), intent).setup().get();
        Fragment fragment = tela.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("br.com.lannevio.cassi.telemedicina.TelemedicinaRn", fragment.getClass().getName());
        // The String url makes props expect base + "paginas/saude-na-linha" instead of a
        // servicos/rn path, with feature id "50".
        assertEquals("4512", new JSONObject(props(fragment, "50", "paginas/saude-na-linha").getString("funcionalidade")).getString("protocolo_id"));

        // authorizations' screen has no base address and no record without arguments
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AutorizacaoRn autorizacao = new AutorizacaoRn();
        // commitNow attaches the fragment synchronously, so its view exists for props without
        // idling the looper.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, autorizacao).commitNow();
        JSONObject funcionalidade = new JSONObject(props(autorizacao, "34", null).getString("funcionalidade"));
        // Without arguments protocolo_id is present but empty, not missing.
        assertEquals("", funcionalidade.getString("protocolo_id"));
    }

    @Test
    public void pedidoDePermissaoDoReactVoltaAoListenerAteSerTratado() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AutorizacaoRn fragment = new AutorizacaoRn();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // A one-element array lets the lambda count calls, since lambdas capture only effectively
        // final locals.
        int[] chamadas = {0};
        ((PermissionAwareActivity) fragment).requestPermissions(new String[]{"android.permission.CAMERA"}, 7,
                (codigo, permissoes, resultados) -> {
                    // The return value tells whether the result was handled: false keeps the
                    // listener, true drops it.
                    chamadas[0]++;
                    return resultados[0] == PackageManager.PERMISSION_GRANTED;
                });
        // The fragment's request reaches the host activity, where the shadow records it.
        ShadowActivity.PermissionsRequest pedido = shadowOf(host).getLastRequestedPermission();
        assertNotNull(pedido);
        // refused: the listener stays and gets the next result too; granted: it is dropped
        host.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        fragment.onRequestPermissionsResult(7, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Trace: the denied result through the host calls the listener (count 1) and it returns
        // false; the first grant calls it (count 2) and it returns true; the second grant finds no
        // listener, so the count stays 2.
        fragment.onRequestPermissionsResult(7, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, chamadas[0]);
    }
}
