package br.com.lannevio.carteirinha;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import br.com.lannevio.to.CarteirinhaLayoutTO;
import br.com.lannevio.to.GrupoFamiliaTO;

/**
 * Páginas do ViewPager das carteirinhas: um CarteirinhaFrag por beneficiário, com o layout e a
 * posição que os avisos de virar e de QR Code usam.
 */
public class CarteirinhaAdapter extends FragmentStatePagerAdapter {

    private final List<GrupoFamiliaTO> lista;
    private final CarteirinhaLayoutTO carteirinhaLayoutTO;
    // quem responde se o aviso de imagem invalida ja apareceu (a tela da carteirinha)
    CarteirinhaFrag.ImagemInvalidaInterface listener;

    public CarteirinhaAdapter(Context context, List<GrupoFamiliaTO> lista, FragmentManager fm, CarteirinhaLayoutTO carteirinhaLayoutTO) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.lista = lista;
        this.carteirinhaLayoutTO = carteirinhaLayoutTO;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("GrupoFamiliaTOParam", lista.get(position));
        bundle.putSerializable("CarteirinhaTOParam", carteirinhaLayoutTO);
        bundle.putInt(CarteirinhaFrag.PARAM_POSICAO, position);
        CarteirinhaFrag frag = new CarteirinhaFrag();
        frag.setArguments(bundle);
        frag.listener = listener;
        return frag;
    }

    @Override
    public int getCount() {
        return lista.size();
    }
}
