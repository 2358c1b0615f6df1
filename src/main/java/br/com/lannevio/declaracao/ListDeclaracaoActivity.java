package br.com.lannevio.declaracao;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.funcionalidesespecificas.ServicoIndisponivelFragment;
import br.com.lannevio.util.CustomizacaoCliente;

/**
 * The declarations feature (DECLARACAO) belongs to other operators; here it shows the service-unavailable screen.
 */
public class ListDeclaracaoActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        return new CustomizacaoCliente(this).getTituloFuncionalidade(FuncionalidadeTP.DECLARACAO);
    }

    @Override
    public Fragment getFragment() {
        return new ServicoIndisponivelFragment();
    }
}
