/*
 * Builds a multiple-choice list of every AcreditacaoTP title, pre-checks the codes passed in and,
 * on each tap, writes the checked codes back to the previous back-stack entry. In every step the
 * list position and the enum ordinal are the same index. That index is what links titles, checks
 * and codes.
 */
package br.com.lannevio.guia.qualificacoes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.navigation.Navigation;

import br.com.lannevio.common.AcreditacaoTP;

import java.util.ArrayList;
import java.util.List;

/**
 * Filtro de qualificações da busca avançada (qualificacoes_guia_fragment): as acreditações para
 * marcar. Cada toque devolve ao guia os códigos marcados, separados por vírgula, em
 * "qualificacoes_filtros"; os já escolhidos chegam no mesmo argumento.
 */
public class QualificacoesFrag extends ListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        List<String> titulos = new ArrayList<>();
        // Titles are added in values() order, so each item's position equals its acreditacao's
        // ordinal.
        for (AcreditacaoTP acreditacao : AcreditacaoTP.values()) {
            titulos.add(getString(acreditacao.getrIdTitulo()));
        }
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_multiple_choice, titulos));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed before setItemChecked, which does nothing while the list has no choice mode.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        String escolhidas = getArguments() != null ? getArguments().getString("qualificacoes_filtros") : null;
        if (escolhidas != null) {
            for (String codigo : escolhidas.split(",")) {
                AcreditacaoTP acreditacao = AcreditacaoTP.parse(codigo.trim());
                if (acreditacao != null) {
                    // Each recognised code checks the row at its ordinal. Unrecognised codes are
                    // ignored, and a missing argument leaves every row unchecked.
                    getListView().setItemChecked(acreditacao.ordinal(), true);
                }
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Rebuilds the whole selection on every tap. Codes are comma-joined with no leading comma,
        // so two checked codes give "x,y" and none give an empty string.
        StringBuilder codigos = new StringBuilder();
        for (AcreditacaoTP acreditacao : AcreditacaoTP.values()) {
            if (l.isItemChecked(acreditacao.ordinal())) {
                codigos.append(codigos.length() > 0 ? "," : "").append(acreditacao.getCodigo());
            }
        }
        // Storing the value in the previous entry's SavedStateHandle lets the guide screen pick it
        // up. This requires a previous entry on the back stack.
        Navigation.findNavController(requireActivity(), com.bradebex.cassi.R.id.layoutFrag).getPreviousBackStackEntry()
                .getSavedStateHandle().set("qualificacoes_filtros", codigos.toString());
    }
}
