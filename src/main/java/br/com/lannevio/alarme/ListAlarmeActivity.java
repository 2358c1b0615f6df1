package br.com.lannevio.alarme;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.funcionalidesespecificas.ServicoIndisponivelFragment;
import br.com.lannevio.util.CustomizacaoCliente;

/**
 * The medication alarms feature (ALARMES) belongs to other operators; here it shows the service-unavailable screen.
 */
public class ListAlarmeActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        return new CustomizacaoCliente(this).getTituloFuncionalidade(FuncionalidadeTP.ALARMES);
    }

    @Override
    public Fragment getFragment() {
        return new ServicoIndisponivelFragment();
    }
}
