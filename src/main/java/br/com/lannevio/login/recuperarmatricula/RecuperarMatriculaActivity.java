package br.com.lannevio.login.recuperarmatricula;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.funcionalidesespecificas.ServicoIndisponivelFragment;
import br.com.lannevio.util.CustomizacaoCliente;

/**
 * "Esqueci o número do cartão" (login_recupera_cartao) belongs to other operators; here it shows
 * the service-unavailable screen.
 */
public class RecuperarMatriculaActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        return new CustomizacaoCliente(this).getLabelEsqueciCartao();
    }

    @Override
    public Fragment getFragment() {
        return new ServicoIndisponivelFragment();
    }
}
