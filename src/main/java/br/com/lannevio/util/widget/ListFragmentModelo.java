package br.com.lannevio.util.widget;

import android.view.LayoutInflater;
import android.view.View;

import br.com.lannevio.FragmentExtended;

import com.bradebex.cassi.R;

/**
 * Parte comum das telas de lista (ListFragmentBase com ListView, ListRecyclerFragmentBase com
 * RecyclerView): o layout de getLayout() tem a lista L em @android:id/list, o carregando em
 * @id/progress e, opcional, a view vazia em @android:id/empty.
 */
public abstract class ListFragmentModelo<L extends View> extends FragmentExtended {

    protected View mainView;
    protected L listView;
    protected View emptyView;
    protected View progress;

    /**
     * (Re)carrega os itens da lista.
     */
    protected abstract void refresh();

    protected abstract int getLayout();

    /**
     * Infla o layout e localiza as views; deve ser chamado em onCreateView antes de usá-las.
     */
    protected void init(LayoutInflater inflater) {
        mainView = inflater.inflate(getLayout(), null);
        listView = mainView.findViewById(android.R.id.list);
        emptyView = mainView.findViewById(android.R.id.empty);
        progress = mainView.findViewById(R.id.progress);
    }

    /**
     * Mostra só o carregando.
     */
    protected void showProgress() {
        visibilidade(progress, View.VISIBLE);
        visibilidade(listView, View.GONE);
        visibilidade(emptyView, View.GONE);
    }

    static void visibilidade(View view, int visibilidade) {
        if (view != null) {
            view.setVisibility(visibilidade);
        }
    }
}
