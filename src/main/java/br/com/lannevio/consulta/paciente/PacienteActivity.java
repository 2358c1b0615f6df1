/*
 * Opens the service-unavailable screen under the configured title of FUNCIONALIDADE_ESPECIFICA_2.
 */
package br.com.lannevio.consulta.paciente;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.funcionalidesespecificas.ServicoIndisponivelFragment;
import br.com.lannevio.util.CustomizacaoCliente;

/**
 * The patient screen belongs to other operators (FuncionalidadeEspecifica2Activity); here it shows the service-unavailable screen.
 */
public class PacienteActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        return new CustomizacaoCliente(this).getTituloFuncionalidade(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_2);
    }

    @Override
    public Fragment getFragment() {
        return new Frag();
    }

    /**
     * Adds nothing to ServicoIndisponivelFragment; it only gives this screen its own fragment
     * class.
     */
    public static class Frag extends ServicoIndisponivelFragment {
    }
}
