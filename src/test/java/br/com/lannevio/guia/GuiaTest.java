/*
 * Robolectric tests that drive the provider guide inside the dashboard's navigation host, against
 * the stub server started by the AppComServidor rule. Each test either seeds search criteria
 * through PesquisaDAO before abreGuia, so the guide screen loads them, or picks plan, region and
 * specialty by tapping labels. It then checks the navigation destination, visible texts, the
 * stored criteria or favourites, dialog messages and started intents. The order setUp, then
 * optional seeding, then abreGuia, then taps matters, because the guide reads what is stored when
 * it opens. The private helpers wrap the dashboard: text and id taps, a text lookup that returns
 * null when absent, the current destination, and the latest dialog's message.
 */
package br.com.lannevio.guia;

import static br.com.lannevio.AppComServidor.comTexto;
import static br.com.lannevio.AppComServidor.espera;
import static br.com.lannevio.AppComServidor.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.test.core.app.ApplicationProvider;

import com.bradebex.cassi.R;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.ApplicationSemJs;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.dashboard.DashboardActivity;
import br.com.lannevio.guia.descredenciados.presenter.filtros.DescredenciadosFiltrosPresenter;
import br.com.lannevio.guia.descredenciados.repository.DescredenciadosFiltros;
import br.com.lannevio.guia.descredenciados.repository.to.FiltrosTO;
import br.com.lannevio.guia.descredenciados.repository.to.OptionItem;
import br.com.lannevio.guia.regiao.RegiaoActivity;
import br.com.lannevio.persistencia.dao.OperadoraDAO;
import br.com.lannevio.persistencia.dao.PesquisaDAO;
import br.com.lannevio.persistencia.dao.PrestadorDAO;
import br.com.lannevio.persistencia.po.CriterioPesquisaPO;
import br.com.lannevio.to.CriterioPesquisaTO;
import servidor.ServidorStub;

/** The provider directory from its dashboard entry, against the replacement server's providers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationSemJs.class)
public class GuiaTest {

    /**
     * The rule owns the app and the stub server for each test; the static helpers imported above
     * come from the same class.
     */
    @Rule
    public AppComServidor app = new AppComServidor();

    /**
     * Kept so a test can stop the server after the app has started, to exercise the search's error
     * path.
     */
    private ServidorStub servidor;
    /**
     * Set only by abreGuia; every helper below dereferences it, so calling one before the guide is
     * opened throws NullPointerException.
     */
    private DashboardActivity dashboard;
    /**
     * The application context; DAOs built on it read and write the same database the screens use,
     * which lets tests seed and check data directly.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() throws Exception {
        // a new process: no search criteria cached from an earlier test
        CriterioPesquisaAdapter.setCriterioPesquisaTO(new CriterioPesquisaTO());
        // Started after the criteria reset; the returned handle is the one
        // servidorForaDoArMostraErroNaBusca stops.
        servidor = app.iniciaServidor();
    }

    /** The app's start (configuration download), then the dashboard opens the guide. */
    private void abreGuia() throws Exception {
        // Runs the app's start, including the configuration download, and returns the dashboard
        // that the helpers work on.
        dashboard = app.abreDashboard();
        // the operator (its e-mails) is stored in the background after the configuration
        espera(() -> new OperadoraDAO(context).find() != null);
        // The guide is entered through the navigation action taken from the dashboard's
        // functionality enum, the same route the dashboard entry uses, not by a bare destination
        // id.
        Navigation.findNavController(dashboard, R.id.layoutFrag).navigate(FuncionalidadeTP.REDE_CREDENCIADA.getFuncionalidadeNavigation());
        // The "Plano" row is used as the sign that the guide screen is drawn; text taps issued
        // before it appears would find nothing.
        espera(() -> visivel("Plano") != null);
    }

    /**
     * Reads from the same nav host that abreGuia navigated, so results compare against nav graph
     * ids such as rede_fragment or guia_fragment.
     */
    private int destino() {
        return Navigation.findNavController(dashboard, R.id.layoutFrag).getCurrentDestination().getId();
    }

    /**
     * Returns null when no view on the dashboard shows the text; the tests use null to mean absent
     * and non-null to mean shown.
     */
    private View visivel(String texto) {
        return comTexto(dashboard, texto);
    }

    /**
     * Delegates to the rule's text tap on the dashboard; unlike the id variant it declares a
     * checked exception.
     */
    private void clica(String texto) throws Exception {
        AppComServidor.clica(dashboard, texto);
    }

    /**
     * Taps the view with that id directly, then idles so work posted by the click, such as
     * navigation or a dialog, is done before the next step.
     */
    private void clica(int id) {
        dashboard.findViewById(id).performClick();
        idle();
    }

    /**
     * Returns null when no dialog has been shown or the latest one has no android.R.id.message
     * view, so an assertEquals gets a clear null mismatch instead of throwing.
     */
    private String mensagemDoDialogo() {
        TextView mensagem = ShadowDialog.getLatestDialog() == null ? null
                : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return mensagem == null ? null : mensagem.getText().toString();
    }

    @Test
    public void buscaPorPlanoRegiaoEEspecialidadeMostraOsPrestadoresDoServidorEOHorario() throws Exception {
        abreGuia();
        // Each row label opens a picker and the next tap chooses an entry by its text; the region
        // takes four taps: the kind of region, the state, the city, then all districts.
        clica("Plano");
        clica("CASSI Família I");
        clica("Região");
        clica("Estado, cidade e bairro");
        clica("Rio Grande do Sul");
        clica("Porto Alegre");
        clica("Todos");
        clica("Especialidade");
        clica("Cardiologia");
        clica(R.id.button_buscar);

        // The results come back from the stub server asynchronously, so the destination is checked
        // only after the first expected provider is on screen.
        espera(() -> visivel("Clínica Cardio Sul") != null);
        assertEquals(R.id.rede_fragment, destino());
        assertTrue(visivel("Dr. André Souza Lima") != null);
        // another specialty and another state stay out
        assertNull(visivel("Hospital Santa Aurora"));
        assertNull(visivel("Clínica Pinheiros Cardiologia"));
        // the criteria are kept for the next visit
        CriterioPesquisaTO criterio = new PesquisaDAO(context).findByPK().getCriterioPesquisaTO();
        assertEquals("CASSI Família I", criterio.getNmPlano());
        assertEquals("Cardiologia", criterio.getDsEspecialidade());

        // The wait for the address shows the detail finished loading before button_horario is
        // tapped; the opening hours are then loaded and shown in turn.
        clica("Clínica Cardio Sul");
        espera(() -> visivel("Avenida Ipiranga, 1200, Sala 301 - Azenha - Porto Alegre/RS") != null);
        clica(R.id.button_horario);
        espera(() -> visivel("08:00 às 18:00") != null);
        assertTrue(visivel("Sábado") != null);
    }

    @Test
    public void buscarSemPlanoOuRegiaoERecusado() throws Exception {
        abreGuia();
        // With nothing chosen, the button shows the plan, region or name dialog and the guide does
        // not navigate.
        clica(R.id.button_buscar);
        assertEquals(context.getString(R.string.informe_plano_regiao_nome), mensagemDoDialogo());
        assertEquals(R.id.guia_fragment, destino());

        // all regions needs a provider name too
        CriterioPesquisaTO criterio = new CriterioPesquisaTO();
        // Criteria are written straight to the database, then the guide is navigated to again so
        // it reloads them: a plan and all regions, but no provider name.
        criterio.setIdPlano("01");
        criterio.setItemRegiao(RegiaoActivity.ItemRegiao.TODAS);
        new PesquisaDAO(context).createOrUpdate(new CriterioPesquisaPO(criterio));
        Navigation.findNavController(dashboard, R.id.layoutFrag).navigate(R.id.guia_fragment);
        espera(() -> visivel("Plano") != null);
        // The first dialog is still the latest one, so it is cleared to make the second assertion
        // read a dialog raised by the second tap.
        ShadowDialog.reset();
        clica(R.id.button_buscar);
        assertEquals(context.getString(R.string.informe_plano_regiao_nome), mensagemDoDialogo());
    }

    @Test
    public void limparTiraOTipoEDepoisOPlano() throws Exception {
        // Seeded with a plan, a provider type and a name, so each of the two clears below has
        // something to remove.
        CriterioPesquisaTO criterio = new CriterioPesquisaTO();
        criterio.setIdPlano("01");
        criterio.setNmPlano("CASSI Família I");
        criterio.setIdTipoPrestador("2");
        criterio.setDsTipoPrestador("Clínica");
        criterio.setNmPrestador("Cardio");
        new PesquisaDAO(context).createOrUpdate(new CriterioPesquisaPO(criterio));
        abreGuia();
        assertTrue(visivel("Clínica") != null);

        // The first clear removes only the provider type; the plan stays shown.
        clica(R.id.button_limpar);
        assertNull(visivel("Clínica"));
        assertTrue(visivel("CASSI Família I") != null);

        // The second clear removes the plan, and the provider name with it.
        clica(R.id.button_limpar);
        assertNull(visivel("CASSI Família I"));
        assertNull(visivel("Cardio"));
    }

    @Test
    public void favoritoGuardadoApareceNaAbaEAbreODetalhe() throws Exception {
        CriterioPesquisaTO criterio = new CriterioPesquisaTO();
        criterio.setIdPlano("01");
        criterio.setNmPlano("CASSI Família I");
        criterio.setItemRegiao(RegiaoActivity.ItemRegiao.TODAS);
        // The name is in lower case, yet the result tapped below is the capitalised provider, so
        // the search must match regardless of case.
        criterio.setNmPrestador("santa aurora");
        new PesquisaDAO(context).createOrUpdate(new CriterioPesquisaPO(criterio));
        abreGuia();
        clica(R.id.button_buscar);
        clica("Hospital Santa Aurora");
        // Adding a favourite turns the button into the remove label and stores exactly one
        // provider row in PrestadorDAO.
        clica(context.getString(R.string.adicionar_favorito));
        assertTrue(visivel(context.getString(R.string.remover_favorito)) != null);
        assertEquals(1, new PrestadorDAO(context).findAll().size());

        // Two back presses leave the detail and then the results, returning to the guide, where
        // the Favoritos tab is tapped.
        dashboard.getOnBackPressedDispatcher().onBackPressed();
        dashboard.getOnBackPressedDispatcher().onBackPressed();
        idle();
        clica("Favoritos");
        assertEquals(R.id.favorito_guia_fragment, destino());
        clica("Hospital Santa Aurora");
        assertEquals(R.id.detalhe_prestador_fragment, destino());
        espera(() -> visivel("Avenida Independência, 75 - Independência - Porto Alegre/RS") != null);
    }

    @Test
    public void inconsistenciaVaiAoServidorEDepoisAoEmail() throws Exception {
        CriterioPesquisaTO criterio = new CriterioPesquisaTO();
        criterio.setIdPlano("01");
        criterio.setItemRegiao(RegiaoActivity.ItemRegiao.TODAS);
        criterio.setNmPrestador("André");
        new PesquisaDAO(context).createOrUpdate(new CriterioPesquisaPO(criterio));
        abreGuia();
        clica(R.id.button_buscar);
        clica("Dr. André Souza Lima");
        clica(R.id.button_inconsistencia);

        // nothing marked: refused before any call
        espera(() -> dashboard.findViewById(R.id.checkbox_telefone) != null);
        clica(R.id.button);
        assertEquals(context.getString(R.string.marque_pelo_menos_um), mensagemDoDialogo());

        ((CheckBox) dashboard.findViewById(R.id.checkbox_telefone)).setChecked(true);
        ((EditText) dashboard.findViewById(R.id.editText1)).setText("Número mudou");
        clica(R.id.button);
        // A one-slot array lets the lambda record the chooser intent, since locals captured by a
        // lambda must be effectively final.
        Intent[] escolha = new Intent[1];
        espera(() -> {
            // Each poll drains every started activity and keeps a chooser if one is among them;
            // other starts before it are discarded.
            for (Intent i = shadowOf(dashboard).getNextStartedActivity(); i != null; i = shadowOf(dashboard).getNextStartedActivity()) {
                if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
                    escolha[0] = i;
                }
            }
            return escolha[0] != null;
        });
        // The e-mail itself is the intent wrapped in the chooser's EXTRA_INTENT.
        Intent email = escolha[0].getParcelableExtra(Intent.EXTRA_INTENT);
        String corpo = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body must contain the provider, the ticked field and the typed note; the body is
        // passed as the assertion message so it is printed on failure.
        assertTrue(corpo, corpo.contains("Dr. André Souza Lima") && corpo.contains("telefone;") && corpo.contains("Número mudou"));
        // The first recipient is the operator's network e-mail, stored in the background before
        // the guide was opened.
        assertEquals("rede@cassi.exemplo", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void servidorForaDoArMostraErroNaBusca() throws Exception {
        CriterioPesquisaTO criterio = new CriterioPesquisaTO();
        criterio.setIdPlano("01");
        criterio.setItemRegiao(RegiaoActivity.ItemRegiao.TODAS);
        criterio.setNmPrestador("Cardio");
        new PesquisaDAO(context).createOrUpdate(new CriterioPesquisaPO(criterio));
        abreGuia();
        // Stopped after the guide opened, so the start and configuration succeed and only the
        // search request fails.
        servidor.parar();
        clica(R.id.button_buscar);
        espera(() -> visivel(context.getString(R.string.erro_na_busca)) != null);
        // The failed search leaves PrestadorDAO with no rows.
        assertFalse(new PrestadorDAO(context).findAll().size() > 0);
    }

    @Test
    public void pertoDeMimPedeOEnderecoAoServidorEBuscaPelaDistancia() throws Exception {
        // Permission, an enabled GPS provider and a simulated fix are set before the guide opens,
        // so the region picker can offer the current place.
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager gps = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-30.046);
        aqui.setLongitude(-51.218);
        aqui.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(aqui);
        CriterioPesquisaTO criterio = new CriterioPesquisaTO();
        criterio.setIdPlano("01");
        // Only a plan is stored; the region comes from the device's location.
        new PesquisaDAO(context).createOrUpdate(new CriterioPesquisaPO(criterio));
        abreGuia();
        clica("Região");
        // the reverse geocoding answered by the replacement server: the nearest providers' district
        clica("Azenha, Porto Alegre - RS, Brasil");
        clica(R.id.button_buscar);
        espera(() -> visivel("Clínica Cardio Sul") != null);
        // The provider in the other state is left out of the distance search.
        assertNull(visivel("Clínica Pinheiros Cardiologia"));
    }

    @Test
    public void descredenciadosDoEstadoEPlanoMostramOSubstitutoEODetalhe() throws Exception {
        abreGuia();
        // Switches to the delisted-providers tab, whose filters are the state, then the plan.
        clica("Descredenciados");
        clica("Estado");
        clica("Rio Grande do Sul");
        clica("Plano");
        // the state's plans only
        espera(() -> visivel("CASSI Família II") != null);
        assertNull(visivel("Vale Saúde Essencial"));
        clica("CASSI Família I");
        // That tab has its own search button, distinct from button_buscar on the guide.
        clica(R.id.bttnBuscar);

        espera(() -> visivel("Clínica Coração Gaúcho") != null);
        assertEquals(R.id.descredenciados_resultado, destino());
        // The substitute provider is listed with the delisted one, and providers outside the
        // chosen state and plan stay out.
        assertTrue(visivel("Clínica Cardio Sul") != null);
        assertNull(visivel("Hospital Vale do Sinos"));
        clica("Clínica Coração Gaúcho");
        espera(() -> visivel("CASSI Família II") != null);
        // The detail shows the delisted provider's other plan, its delisting date and its
        // registration number as the server sends them.
        assertTrue(visivel("15/03/2026") != null && visivel("33.444.555/0001-90") != null);
    }

    @Test
    public void nomeDoPrestadorDosDescredenciadosAbreATelaDoNome() throws Exception {
        abreGuia();
        clica("Descredenciados");
        FiltrosTO filtros = new FiltrosTO();
        filtros.setEstado(new OptionItem("RS", "Rio Grande do Sul", null));
        filtros.setPlano(new OptionItem("1", "CASSI Família I", null));
        filtros.setNomePrestador("Clínica");
        // The presenter is built with only the filters, its first two constructor arguments null,
        // and is given the provider-name filter directly instead of through a tap on the tab.
        new DescredenciadosFiltrosPresenter(null, null, filtros).onItemSelected(DescredenciadosFiltros.NomePrestador, dashboard, new Intent());
        // Lets the navigation started by the presenter take place before the destination is read.
        idle();
        assertEquals(R.id.nome_guia_fragment, destino());
        // The name screen opens with the filter's text already in its field.
        assertEquals("Clínica", ((EditText) dashboard.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void descredenciadosPedemEstadoEPlanoETrocarOEstadoLimpaOPlano() throws Exception {
        abreGuia();
        clica("Descredenciados");
        // Choosing a plan before a state is refused with the filter-required dialog naming Estado.
        clica("Plano");
        assertEquals(context.getString(R.string.informe_o_filtro, "Estado"), mensagemDoDialogo());
        // Clears that dialog so the later check reads the one raised by the search.
        ShadowDialog.reset();
        clica("Estado");
        clica("Rio Grande do Sul");
        clica("Plano");
        clica("CASSI Família I");
        // Changing the state clears the chosen plan, so the search then asks for Plano and stays
        // on the filter screen.
        clica("Estado");
        clica("São Paulo");
        assertNull(visivel("CASSI Família I"));
        clica(R.id.bttnBuscar);
        assertEquals(context.getString(R.string.informe_o_filtro, "Plano"), mensagemDoDialogo());
        assertEquals(R.id.descredenciados_guia_fragment, destino());
    }
}
