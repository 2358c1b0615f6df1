package br.com.lannevio.funcionalidesespecificas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bradebex.cassi.R;

/**
 * Tela "serviço indisponível", usada quando a operadora não tem a funcionalidade.
 */
public class ServicoIndisponivelFragment extends Fragment {

    public ServicoIndisponivelFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ly_servico_indisponivel, container, false);
    }
}
