package br.com.lannevio.guia.operadora;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;

import com.bradebex.cassi.R;

/**
 * Escolha da operadora no guia multioperadora: mostra o OperadoraFragment, que devolve a
 * operadora escolhida como resultado em "OperadoraGuiaTO.PARAM".
 */
public class OperadoraActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        return getString(R.string.operadora);
    }

    @Override
    public Fragment getFragment() {
        return new OperadoraFragment();
    }
}
