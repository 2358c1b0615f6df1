package br.com.lannevio.util.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bradebex.cassi.R;

/**
 * Modelo das telas de lista com RecyclerView: carregando, lista ou a view de lista vazia.
 * O layout de getLayout() tem a RecyclerView em @android:id/list, o carregando em @id/progress e,
 * opcional, a view vazia em @android:id/empty.
 */
public abstract class ListRecyclerFragmentBase extends ListFragmentModelo<RecyclerView> {

    @Override
    protected int getLayout() {
        return R.layout.ly_list_recycler_fragment_base;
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
}
