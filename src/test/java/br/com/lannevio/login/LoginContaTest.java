/*
 * Robolectric tests of the account flows around the mandatory login, run against the stub server
 * through the AppComServidor rule and its static helpers. login builds LoginObrigatorioActivity
 * and waits for its login fragment, keeping the ActivityController so a test can pause and restart
 * that screen; logado also types the credentials and waits for the stored user. abreDoLogin
 * configures the app, taps a link on the login screen and returns the screen it starts. Tests then
 * check DAOs, preferences, toasts, dialogs, the next started activity and what the stub server
 * recorded.
 */
package br.com.lannevio.login;

import static br.com.lannevio.AppComServidor.abre;
import static br.com.lannevio.AppComServidor.clica;
import static br.com.lannevio.AppComServidor.destino;
import static br.com.lannevio.AppComServidor.dialogo;
import static br.com.lannevio.AppComServidor.digita;
import static br.com.lannevio.AppComServidor.entra;
import static br.com.lannevio.AppComServidor.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.cassi.login.TrocarSenhaCassi;
import br.com.lannevio.contrato.selecionado.ContratoPrefs;
import br.com.lannevio.contrato.selecionado.ListContratoActivity;
import br.com.lannevio.dashboard.DashboardActivity;
import br.com.lannevio.login.loginobrigatorio.LoginObrigatorioActivity;
import br.com.lannevio.login.primeiroacesso.PrimeiroAcessoActivity;
import br.com.lannevio.login.recuperarsenha.RecuperarSenhaActivity;
import br.com.lannevio.login.trocarsenha.TrocarSenhaActivity;
import br.com.lannevio.persistencia.dao.ContratoDAO;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.util.Biometria;
import br.com.lannevio.util.CiphertextWrapper;

import com.bradebex.cassi.R;

/** The account jobs around the login: log out, first access, recovery, change, contracts, biometrics, visitor. */
@RunWith(RobolectricTestRunner.class)
public class LoginContaTest {

    /**
     * Starts the app and the stub server for each test; servidor() exposes what the server
     * recorded.
     */
    @Rule
    public AppComServidor app = new AppComServidor();

    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Controller of the latest screen built by login(); each call replaces it, and the contracts
     * test uses it to pause and restart that screen.
     */
    private org.robolectric.android.controller.ActivityController<LoginObrigatorioActivity> controle;

    private LoginObrigatorioActivity login() throws Exception {
        controle = Robolectric.buildActivity(LoginObrigatorioActivity.class).setup();
        LoginObrigatorioActivity login = controle.get();
        // The login fragment as the current destination is the sign the screen is ready for
        // typing.
        espera(() -> destino(login) == R.id.login_fragment);
        return login;
    }

    private LoginObrigatorioActivity logado(String cpf, String senha) throws Exception {
        LoginObrigatorioActivity login = login();
        entra(login, cpf, senha);
        // A stored user in UsuarioDAO is the sign that the login completed.
        espera(() -> new UsuarioDAO(context).findUsuario() != null);
        return login;
    }

    /** The screen that a link of the login screen opens, on a configured app. */
    private <T extends android.app.Activity> T abreDoLogin(int link, Class<T> tela) throws Exception {
        // The app is configured before the login screen is built, so that screen starts with its
        // configuration in place.
        app.configura();
        LoginObrigatorioActivity login = login();
        clica(login, link);
        return abre(login, tela);
    }

    @Test
    public void logoutApagaOMembroEAvisaAMensageria() throws Exception {
        app.configura();
        // A registration id is stored before the logout so there is a device for it to report; the
        // server records the report under that id.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_reg_id", "aparelho-1").commit();
        logado("52998224725", "cassi123");
        // the settings tab's "Sair" runs the logout over the dashboard
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Runs the logout process directly against the dashboard and its fragment manager.
        new ProcessoLogout(dashboard.getSupportFragmentManager(), dashboard).execute();
        espera(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(context.getString(R.string.logoff_realizado_com_sucesso), ShadowToast.getTextOfLatestToast());
        assertNull(new UsuarioDAO(context).findUsuario());
        assertNull(new GrupoFamiliaDAO(context).findLogado());
        // The stub keeps the values sent for each device; for this one it holds the msaction flag
        // and the member's CPF as localizador.
        assertEquals("1", AppComServidor.servidor().rotasLogin.inscricoes.get("aparelho-1").get("msaction"));
        assertEquals("52998224725", AppComServidor.servidor().rotasLogin.inscricoes.get("aparelho-1").get("localizador"));
    }

    @Test
    public void primeiroAcessoCriaAContaQueDepoisEntra() throws Exception {
        PrimeiroAcessoActivity cadastro = abreDoLogin(R.id.textview_primeiro_acesso, PrimeiroAcessoActivity.class);
        digita(cadastro, R.id.edittext_cartao, "190003004513");
        digita(cadastro, R.id.edittext_cpf, "11144477735");
        digita(cadastro, R.id.edittext_data, "03092012");
        digita(cadastro, R.id.edittext_email, "lucas@exemplo.com.br");
        digita(cadastro, R.id.edittext_email_confirma, "lucas@exemplo.com.br");
        digita(cadastro, R.id.edittext_senha, "Lucas2012x");
        digita(cadastro, R.id.edittext_senha_confirma, "Lucas2012x");
        // The submit button's id comes from a library's R class rather than the app's.
        clica(cadastro, com.facebook.R.id.button);
        espera(cadastro::isFinishing);
        assertEquals("Lucas Ferreira Lima", new GrupoFamiliaDAO(context).findLogado().getNome());

        // the new account logs in by the e-mail it was created with
        new UsuarioDAO(context).removeAll();
        LoginObrigatorioActivity outro = login();
        digita(outro, R.id.edittext_matricula, "lucas@exemplo.com.br");
        digita(outro, R.id.edittext_senha, "Lucas2012x");
        ((android.widget.CheckBox) outro.findViewById(R.id.checkBox_termo_de_uso)).setChecked(true);
        clica(outro, R.id.button);
        espera(outro::isFinishing);
        assertEquals("lucas@exemplo.com.br", new UsuarioDAO(context).findUsuario().getLogin());
    }

    @Test
    public void recuperacaoDeSenhaInformaOEmail() throws Exception {
        RecuperarSenhaActivity recupera = abreDoLogin(R.id.textview_senha, RecuperarSenhaActivity.class);
        digita(recupera, R.id.edittext_cartao, "190003004512");
        digita(recupera, R.id.edittext_cpf, "52998224725");
        digita(recupera, R.id.edittext_data_nascimento, "14061981");
        clica(recupera, R.id.button);
        espera(() -> dialogo(recupera) != null && dialogo(recupera).contains("@"));
        // The server's masked e-mail is formatted into the app's instruction string, and the
        // dialog must match it exactly.
        assertEquals(context.getString(R.string.mensagem_enviada_instrucoes, "a****@exemplo.com.br"), dialogo(recupera));
    }

    @Test
    public void senhaExpiradaObrigaATrocaEANovaSenhaVale() throws Exception {
        app.configura();
        LoginObrigatorioActivity login = login();
        entra(login, "46091823787", "cassi000");
        espera(() -> dialogo(login) != null);
        assertEquals("Sua senha expirou. Crie uma nova senha para continuar.", dialogo(login));
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the expiry dialog leads to the change screen, whose container holds the
        // TrocarSenhaCassi fragment.
        TrocarSenhaActivity troca = abre(login, TrocarSenhaActivity.class);
        assertTrue(troca.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TrocarSenhaCassi);
        digita(troca, R.id.edittext_senha_atual, "cassi000");
        digita(troca, R.id.edittext_senha, "NovaSenha9");
        digita(troca, R.id.edittext_senha_confirma, "NovaSenha9");
        clica(troca, R.id.button);
        espera(troca::isFinishing);
        assertEquals(context.getString(R.string.senha_alterada_com_sucesso), ShadowToast.getTextOfLatestToast());
        // the login screen was closed for the change: the member goes on to the dashboard
        assertEquals(DashboardActivity.class.getName(), shadowOf(troca).getNextStartedActivity().getComponent().getClassName());

        // the old password is refused from now on, the new one logs in
        new UsuarioDAO(context).removeAll();
        LoginObrigatorioActivity antiga = login();
        entra(antiga, "46091823787", "cassi000");
        // The old password now gets an error dialog starting with "Usuário"; the new one logs in
        // below.
        espera(() -> dialogo(antiga) != null && dialogo(antiga).startsWith("Usuário"));
        logado("46091823787", "NovaSenha9");
    }

    @Test
    public void membroComDoisContratosEscolheOContrato() throws Exception {
        app.configura();
        LoginObrigatorioActivity login = login();
        // This member has two contracts, so the login opens the contract list instead of the
        // dashboard.
        entra(login, "71520486308", "cassi789");
        ListContratoActivity contratos = abre(login, ListContratoActivity.class);
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the splash's start, left in the list
        }
        // The login screen is paused and stopped as if covered by the list, then restarted after
        // the choice, when it goes on to the dashboard.
        controle.pause().stop();
        assertEquals(2, new ContratoDAO(context).findAll().size());
        android.widget.ListView lista = contratos.findViewById(android.R.id.list);
        // The list shows three items for the two stored contracts; item 2, the last, is the one
        // chosen below.
        espera(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 3);
        // the dashboard waits for the choice
        assertFalse(login.isFinishing());
        shadowOf(lista).performItemClick(2);
        espera(contratos::isFinishing);
        // The chosen item's contract code is kept in ContratoPrefs.
        assertEquals("3002", ContratoPrefs.getCdContratoSelecionado(context));
        controle.restart().resume();
        espera(login::isFinishing);
        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void biometriaSemChaveNoAparelhoApagaACredencialGuardada() throws Exception {
        app.configura();
        Biometria biometria = new Biometria();
        // A wrapper holding arbitrary bytes is stored with no matching key on the device, so the
        // biometric login cannot use it.
        biometria.persistCiphertextWrapperToSharedPrefs(new CiphertextWrapper(new byte[]{1, 2}, new byte[]{3, 4}), context,
                biometria.SHARED_PREFS_FILENAME, Context.MODE_PRIVATE, biometria.CIPHERTEXT_WRAPPER);
        LoginObrigatorioActivity login = login();
        // The biometric prompt dialog comes first; confirming it leads to the error dialog.
        espera(() -> context.getString(R.string.login_biometria_subtitulo).equals(dialogo(login)));
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        espera(() -> context.getString(R.string.login_biometria_erro_subtitulo).equals(dialogo(login)));
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the second confirm, after which the stored wrapper is gone.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(biometria.getCiphertextWrapperFromSharedPrefs(context, biometria.SHARED_PREFS_FILENAME,
                Context.MODE_PRIVATE, biometria.CIPHERTEXT_WRAPPER));
    }

    @Test
    public void visitanteEntraQuandoAConfiguracaoPermite() throws Exception {
        // The configuration file's text is changed before it is served, turning the visitor option
        // from 0 to 1.
        app.configura("configuracoes.json", t -> t.replace("\"login_obrigatorio_habilitar_visitante\": \"0\"",
                "\"login_obrigatorio_habilitar_visitante\": \"1\""));
        LoginObrigatorioActivity login = login();
        assertEquals(View.VISIBLE, login.findViewById(R.id.textview_visitante).getVisibility());
        clica(login, R.id.textview_visitante);
        // The visitor tap finishes the login screen at once and starts the dashboard.
        assertTrue(login.isFinishing());
        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The visitor choice is kept in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("login.entrou_como_visitante", false));
    }
}
