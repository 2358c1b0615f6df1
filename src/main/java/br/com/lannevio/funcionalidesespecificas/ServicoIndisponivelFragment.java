package br.com.lannevio.funcionalidesespecificas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.lannevio.common.OperadoraTP;
import br.com.lannevio.util.LogHelper;

import com.bradebex.cassi.R;

/**
 * Tela "serviço indisponível", usada quando a operadora não tem a funcionalidade.
 */
public class ServicoIndisponivelFragment extends Fragment {

    public ServicoIndisponivelFragment() {
    }

    /**
     * O fragment da funcionalidade para a operadora (Cassi: a classe classeCassi, criada pelo nome),
     * com os argumentos dados; outra operadora, ou uma classe que não abre, recebe esta tela.
     */
    public static Fragment daOperadora(String idOperadora, String classeCassi, Bundle argumentos) {
        Fragment fragment;
        try {
            fragment = OperadoraTP.parseByCodigo(idOperadora) == OperadoraTP.CASSI
                    ? (Fragment) Class.forName(classeCassi).newInstance()
                    : new ServicoIndisponivelFragment();
        } catch (Exception e) {
            LogHelper.log(e);
            fragment = new ServicoIndisponivelFragment();
        }
        fragment.setArguments(argumentos);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ly_servico_indisponivel, container, false);
    }
}
