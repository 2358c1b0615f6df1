package br.com.lannevio.reembolsocms.inclusao;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.funcionalidesespecificas.ServicoIndisponivelFragment;

/**
 * The reimbursement request form (its type choice and the steps after) is not part of this
 * project; the screen shows the service-unavailable message.
 */
public class TipoReembolsoActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        return "Nova Solicitação";
    }

    @Override
    public Fragment getFragment() {
        return new ServicoIndisponivelFragment();
    }
}
