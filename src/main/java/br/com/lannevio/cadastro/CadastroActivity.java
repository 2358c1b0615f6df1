package br.com.lannevio.cadastro;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.funcionalidesespecificas.ServicoIndisponivelFragment;
import br.com.lannevio.util.CustomizacaoCliente;

/**
 * The registration update feature (ATUALIZACAO_DADOS) belongs to other operators; here it shows the service-unavailable screen.
 */
public class CadastroActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        return new CustomizacaoCliente(this).getTituloFuncionalidade(FuncionalidadeTP.ATUALIZACAO_DADOS);
    }

    @Override
    public Fragment getFragment() {
        return new ServicoIndisponivelFragment();
    }
}
