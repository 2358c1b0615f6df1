package br.com.lannevio.util.widget;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.com.lannevio.FragmentExtended;

import com.bradebex.cassi.R;

/**
 * Modelo das telas de lista com RecyclerView: carregando, lista ou view de lista vazia. O layout
 * de getLayout() tem a RecyclerView em @android:id/list e, opcionais, a view vazia em
 * @android:id/empty e o carregando em @id/progress.
 */
public abstract class ListRecyclerFragmentBase extends FragmentExtended {

    protected View mainView;
    protected RecyclerView listView;
    protected View emptyView;
    protected View progress;

    /**
     * (Re)carrega os itens da lista.
     */
    protected abstract void refresh();

    protected int getLayout() {
        return R.layout.ly_list_recycler_fragment_base;
    }

    /**
     * Infla o layout e localiza as views; deve ser chamado em onCreateView antes de usá-las.
     */
    protected void init(LayoutInflater inflater) {
        mainView = inflater.inflate(getLayout(), null);
        listView = mainView.findViewById(android.R.id.list);
        emptyView = mainView.findViewById(android.R.id.empty);
        progress = mainView.findViewById(R.id.progress);
    }

    protected void showProgress() {
        mostra(progress);
    }

    protected void showListview() {
        mostra(listView);
    }

    protected void showEmptyView() {
        mostra(emptyView);
    }

    // Só a view dada fica visível.
    private void mostra(View visivel) {
        for (View view : new View[]{progress, listView, emptyView}) {
            if (view != null) {
                view.setVisibility(view == visivel ? View.VISIBLE : View.GONE);
            }
        }
    }
}
