package br.com.lannevio.util.widget;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.com.lannevio.FragmentExtended;

import com.bradebex.cassi.R;

/**
 * Modelo das telas de lista com RecyclerView: carregando, lista ou a view de lista vazia.
 * O layout de getLayout() tem a RecyclerView em @android:id/list, o carregando em @id/progress e,
 * opcional, a view vazia em @android:id/empty.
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
        visibilidade(progress, View.VISIBLE);
        visibilidade(listView, View.GONE);
        visibilidade(emptyView, View.GONE);
    }

    protected void showListview() {
        visibilidade(progress, View.GONE);
        visibilidade(emptyView, View.GONE);
        visibilidade(listView, View.VISIBLE);
    }

    protected void showEmptyView() {
        visibilidade(progress, View.GONE);
        visibilidade(listView, View.GONE);
        visibilidade(emptyView, View.VISIBLE);
    }

    private static void visibilidade(View view, int visibilidade) {
        if (view != null) {
            view.setVisibility(visibilidade);
        }
    }
}
