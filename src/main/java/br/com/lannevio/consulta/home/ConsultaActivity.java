package br.com.lannevio.consulta.home;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.funcionalidesespecificas.ServicoIndisponivelFragment;
import br.com.lannevio.util.CustomizacaoCliente;

/**
 * The appointment scheduling feature (AGENDAMENTO) belongs to other operators; here it shows the service-unavailable screen.
 */
public class ConsultaActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        return new CustomizacaoCliente(this).getTituloFuncionalidade(FuncionalidadeTP.AGENDAMENTO);
    }

    @Override
    public Fragment getFragment() {
        return new ServicoIndisponivelFragment();
    }
}
