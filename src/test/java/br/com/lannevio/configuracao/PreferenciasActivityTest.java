/*
 * Robolectric tests of the dashboard's settings tab, reached by navigating the controller in
 * R.id.layoutFrag to config_fragment. Each test starts the served app through the AppComServidor
 * rule and may log a member in. It then clicks rows by visible text with clica and checks the
 * recorded started intent or the controller's current destination. abreERetorna opens a row,
 * captures its arguments and pops back, waiting for the Sobre row each time so the next click
 * finds the tab drawn. The tests cover the visitor's rows, the member's greeting and logout, the
 * member-only rows and the biometrics switch writing its preference.
 */
package br.com.lannevio.configuracao;

import static br.com.lannevio.AppComServidor.clica;
import static br.com.lannevio.AppComServidor.comTexto;
import static br.com.lannevio.AppComServidor.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.SwitchCompat;
import androidx.navigation.Navigation;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.biometriafacial.intro.IntroCadastroBiometricoActivity;
import br.com.lannevio.dashboard.DashboardActivity;
import br.com.lannevio.lgpd.LgpdActivity;
import br.com.lannevio.persistencia.dao.UsuarioDAO;

import com.bradebex.cassi.R;

/** The settings tab (config_fragment) of the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class PreferenciasActivityTest {

    /**
     * The rule serves the app's JSON, logs a member in, opens the dashboard and supplies the
     * clica, comTexto and espera helpers used below.
     */
    @Rule
    public AppComServidor app = new AppComServidor();
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Opens a fresh dashboard first; the overload below does the navigation.
     */
    private DashboardActivity abreConfiguracoes() throws Exception {
        return abreConfiguracoes(app.abreDashboard());
    }

    /**
     * The Sobre row being found is taken as the sign the settings tab is drawn.
     */
    private DashboardActivity abreConfiguracoes(DashboardActivity d) throws Exception {
        Navigation.findNavController(d, R.id.layoutFrag).navigate(R.id.config_fragment);
        espera(() -> comTexto(d, "Sobre") != null);
        return d;
    }

    @Test
    public void visitanteVeSaudacaoEAsOpcoesQueAbremSuasTelas() throws Exception {
        // The server starts with no login, so the tab shows its visitor state.
        app.iniciaServidor();
        DashboardActivity d = abreConfiguracoes();

        assertNotNull(comTexto(d, "Olá, Visitante"));
        assertNotNull(comTexto(d, "Entrar"));
        // change password and registration data are only for a logged member
        assertNull(comTexto(d, "Trocar senha"));

        clica(d, "Avaliar o aplicativo");
        Intent loja = shadowOf(d).getNextStartedActivity();
        // Rating opens the market URI for this app's package id.
        assertEquals("market://details?id=com.bradebex.cassi", loja.getDataString());

        clica(d, "Perfil em Libras");
        assertTrue(shadowOf(d).getNextStartedActivity().getDataString().endsWith("paginas/libras"));

        clica(d, "Entrar");
        // Entrar navigates within the same graph to login_fragment rather than starting an
        // activity; popping returns to the tab, whose Sobre row is awaited before the next click.
        assertEquals(R.id.login_fragment, destino(d));
        Navigation.findNavController(d, R.id.layoutFrag).popBackStack();
        espera(() -> comTexto(d, "Sobre") != null);

        clica(d, "Sobre");
        // Either the version line or the switch to sobre_fragment ends the wait, and the
        // destination is asserted afterwards.
        espera(() -> comTexto(d, "CASSI\nVersão 4.33.0 (594) - configuração 0") != null
                || Navigation.findNavController(d, R.id.layoutFrag).getCurrentDestination().getId() == R.id.sobre_fragment);
        assertEquals(R.id.sobre_fragment, Navigation.findNavController(d, R.id.layoutFrag).getCurrentDestination().getId());
    }

    @Test
    public void membroLogadoVeSeuNomeEOSairApagaOLogin() throws Exception {
        // The served configuracoes.json is edited as text: the email_suporte key is replaced by
        // itself preceded by utiliza_mobile_saude_lgpd set to "1".
        app.iniciaServidor("configuracoes.json", "\"email_suporte\"", "\"utiliza_mobile_saude_lgpd\": \"1\", \"email_suporte\"");
        app.logaMembro();
        DashboardActivity d = abreConfiguracoes();

        assertNotNull(comTexto(d, "Olá, Ana Paula Ferreira Lima"));
        assertNotNull(comTexto(d, context.getString(R.string.efetuar_logout)));
        assertNotNull(comTexto(d, "Biometria facial"));

        clica(d, "Termos de uso e privacidade");
        assertEquals(LgpdActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        clica(d, context.getString(R.string.efetuar_logout));
        // Logout is checked in storage first, until UsuarioDAO finds no user, then by the greeting
        // turning back to the visitor's.
        espera(() -> new UsuarioDAO(context).findUsuario() == null);
        espera(() -> comTexto(d, "Olá, Visitante") != null);
    }

    /**
     * Id of the destination the dashboard's layoutFrag controller is showing now.
     */
    private static int destino(DashboardActivity d) {
        return Navigation.findNavController(d, R.id.layoutFrag).getCurrentDestination().getId();
    }

    /** Opens the row's screen and comes back to the settings tab. */
    private static android.os.Bundle abreERetorna(DashboardActivity d, String opcao, int esperado) throws Exception {
        clica(d, opcao);
        espera(() -> destino(d) == esperado);
        // Arguments are read before popBackStack, which removes that entry and with it these
        // arguments.
        android.os.Bundle args = Navigation.findNavController(d, R.id.layoutFrag).getCurrentBackStackEntry().getArguments();
        Navigation.findNavController(d, R.id.layoutFrag).popBackStack();
        // Waiting for Sobre after the pop keeps consecutive calls from clicking before the tab is
        // back.
        espera(() -> comTexto(d, "Sobre") != null);
        return args;
    }

    @Test
    public void asOpcoesDoMembroAbremSuasTelas() throws Exception {
        app.iniciaServidor();
        app.logaMembro();
        DashboardActivity d = abreConfiguracoes();

        abreERetorna(d, "Trocar senha", R.id.trocar_senha_fragment);
        abreERetorna(d, "Dados cadastrais", R.id.componente_cadastral);
        // the operator CASSI reports an error through its contact screen, on the errors topic
        assertEquals("erros_app_cassi", abreERetorna(d, "Relatar um erro", R.id.fale_com_cassi_fragment)
                .getSerializable(PreferenciasActivity.REDIRECIONAR_RELATAR_ERRO_PARAM));

        // Drains every intent started so far, so the search below only sees what the biometrics
        // click starts.
        while (shadowOf(d).getNextStartedActivity() != null) {
            // what the dashboard opened stays behind
        }
        // Other activities may start first, so the wait pops each recorded intent until one
        // targets IntroCadastroBiometricoActivity, retrying while none does.
        clica(d, "Biometria facial");
        // the login check opens the facial biometrics (and, for a member yet to accept them, the LGPD terms)
        espera(() -> { for (Intent i = shadowOf(d).getNextStartedActivity(); i != null; i = shadowOf(d).getNextStartedActivity()) if (IntroCadastroBiometricoActivity.class.getName().equals(i.getComponent().getClassName())) return true; return false; });
    }

    /**
     * The shadow BiometricManager is told it can authenticate, so the device reports biometrics as
     * available throughout this test.
     */
    @Test
    public void chaveDePermitirBiometriaDesligadaApagaOUsoDaBiometria() throws Exception {
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(true);
        app.iniciaServidor();
        app.logaMembro();
        DashboardActivity d = app.abreDashboard();
        // turned on after the start, which would otherwise ask for the biometrics first
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_permitir_biometria", true).commit();
        // commit() wrote the preference synchronously, so the tab reads true when it is built.
        abreConfiguracoes(d);

        // The label's parent is the row holding both the text and the switch.
        SwitchCompat chave = ((android.view.View) comTexto(d, "Permitir o uso de biometria").getParent()).findViewById(R.id.switchCompat1);
        assertTrue(chave.isChecked());
        chave.setChecked(false);
        // With true as the default, getBoolean returns false only if false was stored, so this
        // proves the switch wrote the preference.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_permitir_biometria", true));
    }
}
