package br.com.lannevio.login;

import static br.com.lannevio.AppComServidor.espera;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.boleto.ListBoletoFragment;
import br.com.lannevio.login.login.LoginUsuarioSenhaFrag;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.util.LoginPrefs;

/**
 * The silent session check that a login-required item of the dashboard runs: within the relogin
 * interval the stored session is kept without asking the server; a relogin older than the
 * configuration's minimum date forces the server's check, and a refused key logs the member out
 * to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessoVerificaLoginTest {

    @Rule
    public AppComServidor membro = new AppComServidor();

    private final Context context = ApplicationProvider.getApplicationContext();

    /** The member on the dashboard, relogin every hour and forced for logins before the minimum date. */
    private void membroComChaveRecusada() throws Exception {
        // the device's clock shows today's date, which the check compares with the last validation
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        membro.abreDashboardDoMembro("configuracoes.json", t -> t.replace("\"utiliza_login\": \"1\",",
                "\"utiliza_login\": \"1\", \"realizar_relogin_a_cada_em_minutos\": \"60\", \"data_minima_relogin_obrigatorio\": \"1000\","));
        // the password was changed elsewhere: the server no longer takes the stored key
        membro.edita("usuarios.json", AppComServidor.CHAVE, "chave-nova");
    }

    @Test
    public void dentroDoIntervaloASessaoGuardadaValeSemOServidor() throws Exception {
        membroComChaveRecusada();
        AppComServidor.clica(membro.activity, "Boletos");
        espera(() -> membro.telaAtual() instanceof ListBoletoFragment);
        for (int i = 0; i < 10; i++) {
            AppComServidor.idle();
        }
        assertNotNull(new UsuarioDAO(context).findUsuario());
    }

    @Test
    public void reloginAnteriorADataMinimaRevalidaEChaveRecusadaVaiAoLogin() throws Exception {
        membroComChaveRecusada();
        LoginPrefs.setPrefTimestampRelogin(context, "0");
        AppComServidor.clica(membro.activity, "Boletos");
        espera(() -> membro.telaAtual() instanceof LoginUsuarioSenhaFrag);
        espera(() -> new UsuarioDAO(context).findUsuario() == null);
    }
}
