/*
 * Hosts a plain list of active family members for the virtual card feature, titled with the
 * operator's configured name for CARTAO_VIRTUAL. The inner Frag loads the active GrupoFamiliaTO
 * rows from the local DAO and shows only their names. A tap wraps the chosen row in
 * SelecionarUsuarioTO and opens the card screen.
 */
package br.com.lannevio.cartaovirtual.selecionarusuario;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.cartaovirtual.cartao.CartaoVirtualActivity;
import br.com.lannevio.cartaovirtual.to.SelecionarUsuarioTO;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.util.CustomizacaoCliente;

/**
 * Cartão virtual (CARTAO_VIRTUAL): lista os beneficiários ativos do grupo familiar; o escolhido
 * abre o CartaoVirtualActivity.
 */
public class SelecionarUsuarioActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        return new CustomizacaoCliente(this).getTituloFuncionalidade(FuncionalidadeTP.CARTAO_VIRTUAL);
    }

    @Override
    public Fragment getFragment() {
        return new Frag();
    }

    public static class Frag extends ListFragment {

        /**
         * Kept in the same order as the adapter's names, so a clicked position maps straight back
         * to its row.
         */
        private List<GrupoFamiliaTO> lista;

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Reloaded each time the view is created, so a rebuilt screen reflects the current
            // local database.
            lista = new GrupoFamiliaDAO(getContext()).findAtivo();
            List<String> nomes = new ArrayList<>();
            for (GrupoFamiliaTO to : lista) {
                nomes.add(to.getNome());
            }
            setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, nomes));
        }

        @Override
        public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
            // The activity is opened through the Kotlin companion, which is why Java reaches it
            // through Companion.
            CartaoVirtualActivity.Companion.open(requireActivity(), new SelecionarUsuarioTO(lista.get(position)));
        }
    }
}
