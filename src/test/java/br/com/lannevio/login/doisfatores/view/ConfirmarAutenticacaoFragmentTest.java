/*
 * Runs the two-factor login under Robolectric against the stub server held by the JUnit rule app.
 * abreDoisFatores configures the app, opens the mandatory login screen and signs in a member whose
 * account asks for a second factor. It then waits until the navigation reaches the phone list and
 * its first row is bound, and each test taps that row to reach the code screen. The first test
 * checks the masked phone label, a rejected code that stores no user, and an accepted code that
 * finishes the screen with the logged family member saved. The second test checks pasting from an
 * empty clipboard.
 */
package br.com.lannevio.login.doisfatores.view;

import static br.com.lannevio.AppComServidor.clica;
import static br.com.lannevio.AppComServidor.destino;
import static br.com.lannevio.AppComServidor.dialogo;
import static br.com.lannevio.AppComServidor.digita;
import static br.com.lannevio.AppComServidor.entra;
import static br.com.lannevio.AppComServidor.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.login.loginobrigatorio.LoginObrigatorioActivity;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;

import com.bradebex.cassi.R;

/** Two factors: the member picks a masked phone, the server sends a code, typing it logs in. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmarAutenticacaoFragmentTest {

    @Rule
    public AppComServidor app = new AppComServidor();

    private final Context context = ApplicationProvider.getApplicationContext();

    /** Logs in the member with two factors and waits for the list of phones. */
    private LoginObrigatorioActivity abreDoisFatores() throws Exception {
        app.configura();
        LoginObrigatorioActivity login = Robolectric.buildActivity(LoginObrigatorioActivity.class).setup().get();
        // The screen routes to the login fragment only after setup, so credentials are typed only
        // once that destination is current.
        espera(() -> destino(login) == R.id.login_fragment);
        entra(login, "34876512035", "cassi456");
        // These credentials lead to the dois_fatores destination instead of finishing the activity
        // as a plain login would.
        espera(() -> destino(login) == R.id.dois_fatores);
        RecyclerView celulares = login.findViewById(R.id.list_tipo_celular);
        // RecyclerView binds rows only after layout, so the wait is on the view holder at position
        // 0; callers then read and click that holder directly without a further check.
        espera(() -> celulares.findViewHolderForAdapterPosition(0) != null);
        return login;
    }

    @Test
    public void codigoEnviadoAoCelularEntraECodigoErradoERecusado() throws Exception {
        LoginObrigatorioActivity login = abreDoisFatores();
        RecyclerView celulares = login.findViewById(R.id.list_tipo_celular);
        // The phone as the server's list shows it, with the middle digits masked; this same row is
        // the one clicked next.
        assertEquals("(61) *****-5432", ((android.widget.TextView) celulares.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.txt_tipo_autenticao_valor)).getText().toString());
        celulares.findViewHolderForAdapterPosition(0).itemView.performClick();
        espera(() -> destino(login) == R.id.dois_fatores_inserir_codigo);

        // A wrong code first: the dialog shows the server's refusal, and no user row is written,
        // so the second attempt starts with nothing stored.
        digita(login, R.id.edittext_inserir_codigo, "111111");
        clica(login, R.id.button_confirmar);
        espera(() -> dialogo(login) != null);
        assertEquals("Código inválido ou expirado.", dialogo(login));
        assertNull(new UsuarioDAO(context).findUsuario());

        // The code the stub accepts. Success shows as the activity finishing, after which the
        // logged member of the family group is read back by name.
        digita(login, R.id.edittext_inserir_codigo, "246810");
        clica(login, R.id.button_confirmar);
        espera(login::isFinishing);
        assertEquals("Carlos Eduardo Rocha", new GrupoFamiliaDAO(context).findLogado().getNome());
    }

    @Test
    public void colarComAreaDeTransferenciaVaziaDeixaOCodigoEmBranco() throws Exception {
        LoginObrigatorioActivity login = abreDoisFatores();
        RecyclerView celulares = login.findViewById(R.id.list_tipo_celular);
        celulares.findViewHolderForAdapterPosition(0).itemView.performClick();
        espera(() -> destino(login) == R.id.dois_fatores_inserir_codigo);

        // Robolectric's clipboard holds nothing at the start of a test, so tapping paste must
        // leave the code field as an empty string.
        clica(login, R.id.ly_colar_codigo);
        assertEquals("", ((android.widget.TextView) login.findViewById(R.id.edittext_inserir_codigo)).getText().toString());
    }
}
