package br.com.lannevio.publicacoes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lannevio.FragmentExtended;

import com.bradebex.cassi.R;

/**
 * The post list belongs to other operators (argument "paramTipoPostagem"); here it shows the service-unavailable screen.
 */
public class ListPublicacaoFragment extends FragmentExtended {

    public ListPublicacaoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ly_servico_indisponivel, container, false);
    }
}
