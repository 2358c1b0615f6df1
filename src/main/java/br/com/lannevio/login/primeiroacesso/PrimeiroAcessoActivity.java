package br.com.lannevio.login.primeiroacesso;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.cassi.login.PrimeiroAcessoFragCassi;
import br.com.lannevio.common.OperadoraTP;
import br.com.lannevio.funcionalidesespecificas.ServicoIndisponivelFragment;
import br.com.lannevio.util.CustomizacaoCliente;

import com.bradebex.cassi.R;

/**
 * First access (account creation) screen, opened from the login form and from ProcessoLogin.
 * The extras ("login.redirect", "loginParsedPAram") reach the fragment as its arguments.
 */
public class PrimeiroAcessoActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        return getString(R.string.tela_primeiro_acesso_titulo);
    }

    @Override
    public Fragment getFragment() {
        // Only operator 19 has its first access form in this app.
        OperadoraTP operadora = OperadoraTP.parseByCodigo(new CustomizacaoCliente(this).getIdOperadora());
        if (operadora == OperadoraTP.CASSI) {
            return new PrimeiroAcessoFragCassi();
        }
        return new ServicoIndisponivelFragment();
    }
}
