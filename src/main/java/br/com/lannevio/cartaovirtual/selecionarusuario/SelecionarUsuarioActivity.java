package br.com.lannevio.cartaovirtual.selecionarusuario;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.funcionalidesespecificas.ServicoIndisponivelFragment;
import br.com.lannevio.util.CustomizacaoCliente;

/**
 * The virtual card feature (CARTAO_VIRTUAL) belongs to other operators; here it shows the service-unavailable screen.
 */
public class SelecionarUsuarioActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        return new CustomizacaoCliente(this).getTituloFuncionalidade(FuncionalidadeTP.CARTAO_VIRTUAL);
    }

    @Override
    public Fragment getFragment() {
        return new ServicoIndisponivelFragment();
    }
}
