package br.com.lannevio.androidlib.widget;

import android.content.Context;

/**
 * Linha divisória entre os itens de uma RecyclerView, na orientação dada
 * (LinearLayoutManager.VERTICAL ou HORIZONTAL): a do androidx, com o divisor do tema.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
