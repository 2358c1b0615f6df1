/*
 * Exercises the login by card number or CPF with a password against the stub server of the rule
 * app. Two entry screens are used: LoginObrigatorioActivity, and LoginActivity started with a
 * feature to redirect to. Each test calls app.configura first, opens the screen, waits until its
 * navigation shows login_fragment and then submits through entra. Success shows as the activity
 * finishing, followed by reads of the local DAOs for the family group, contracts, access
 * permissions and the stored user. A failure shows as a dialog message, with no user stored.
 */
package br.com.lannevio.login.login;

import static br.com.lannevio.AppComServidor.destino;
import static br.com.lannevio.AppComServidor.dialogo;
import static br.com.lannevio.AppComServidor.entra;
import static br.com.lannevio.AppComServidor.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.consulta.home.ConsultaActivity;
import br.com.lannevio.dashboard.DashboardActivity;
import br.com.lannevio.login.loginobrigatorio.LoginObrigatorioActivity;
import br.com.lannevio.persistencia.dao.ContratoDAO;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.persistencia.dao.UsuarioAcessoDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;

import com.bradebex.cassi.R;

/** Log in with card number or CPF and password (LoginUsuarioSenhaFrag, ProcessoLogin). */
@RunWith(RobolectricTestRunner.class)
public class LoginUsuarioSenhaFragTest {

    @Rule
    public AppComServidor app = new AppComServidor();

    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Returns only once the navigation destination is the login fragment, so entra acts on fields
     * that are already on screen.
     */
    private LoginObrigatorioActivity loginObrigatorio() throws Exception {
        LoginObrigatorioActivity login = Robolectric.buildActivity(LoginObrigatorioActivity.class).setup().get();
        espera(() -> destino(login) == R.id.login_fragment);
        return login;
    }

    @Test
    public void loginObrigatorioGuardaOGrupoEVaiAoDashboard() throws Exception {
        app.configura();
        LoginObrigatorioActivity login = loginObrigatorio();
        // The CPF is typed with its mask punctuation here, while the other tests use the bare
        // eleven digits, so both forms are expected to log in.
        entra(login, "529.982.247-25", "cassi123");
        espera(login::isFinishing);

        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // After success the local store must hold the logged member, two active family members,
        // one contract and a granted permission for feature 3.
        assertEquals("Ana Paula Ferreira Lima", new GrupoFamiliaDAO(context).findLogado().getNome());
        assertEquals(2, new GrupoFamiliaDAO(context).findAtivo().size());
        assertEquals(1, new ContratoDAO(context).findAll().size());
        assertTrue(new UsuarioAcessoDAO(context).findByFuncionalidade(3).getUsuarioAcessoTO().isHasPermissao());
        // the password kept for the silent re-login is the server's key, not the typed one
        assertEquals("7f3a9c21e5b84d06a1c2e9f4b7d05a38", new UsuarioDAO(context).findUsuario().getSenha());
    }

    @Test
    public void loginPedidoPorFuncionalidadeAbreAFuncionalidade() throws Exception {
        app.configura();
        Intent intent = new Intent(context, LoginActivity.class).putExtra("login.redirect", FuncionalidadeTP.AGENDAMENTO);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        espera(() -> destino(login) == R.id.login_fragment);
        entra(login, "52998224725", "cassi123");
        // the login broadcast closes the screen and ProcessoLogin opens the feature, in either order
        // (the started list gives the newest first: the splash's dashboard is still in it)
        Intent[] aberta = new Intent[1];
        espera(() -> {
            // The loop stops at the first ConsultaActivity intent and leaves aberta[0] null for
            // any other. Once set, aberta[0] keeps its value across later passes of espera, so the
            // wait then depends only on the screen finishing.
            for (Intent i = shadowOf(login).getNextStartedActivity(); i != null && aberta[0] == null; i = shadowOf(login).getNextStartedActivity()) {
                aberta[0] = ConsultaActivity.class.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return aberta[0] != null && login.isFinishing();
        });
        // The redirect extra reaches the opened feature with the same FuncionalidadeTP value it
        // was given.
        assertEquals(FuncionalidadeTP.AGENDAMENTO, aberta[0].getSerializableExtra("login.redirect"));
    }

    @Test
    public void senhaErradaMostraAMensagemDoServidor() throws Exception {
        app.configura();
        LoginObrigatorioActivity login = loginObrigatorio();
        // With a wrong password, the dialog carries the server's own message text and no user is
        // stored locally.
        entra(login, "52998224725", "errada");
        espera(() -> dialogo(login) != null);
        assertEquals("Usuário ou senha inválidos.", dialogo(login));
        assertNull(new UsuarioDAO(context).findUsuario());
    }

    @Test
    public void campoVazioERecusadoNaTela() throws Exception {
        app.configura();
        LoginObrigatorioActivity login = loginObrigatorio();
        // An empty password is refused by the screen itself. The expected text is formatted from
        // the same string resource with both field labels, so a label change in the screen breaks
        // this assertion.
        entra(login, "52998224725", "");
        espera(() -> dialogo(login) != null);
        assertEquals(login.getString(R.string.informe_matricula_e_senha, "Número do cartão ou CPF", "Senha"), dialogo(login));
    }
}
