/*
 * ArrayAdapter whose rows each show an item's titulo and texto in a two-line layout. The adapter
 * is also the list's item-click listener and passes each click to the clicked item's own
 * OnClickListener. listView() wires both roles on a new ListView. A caller that builds the adapter
 * directly must also call setOnItemClickListener(adapter), or clicks do nothing.
 */
package br.com.lannevio.util.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradebex.cassi.R;

import java.util.List;

/**
 * Lista simples de título e texto; o clique numa linha chama o listener do item.
 */
public class AdapterSimpleListView extends ArrayAdapter<AdapterSimpleListView.ItemAdapterListener>
        implements AdapterView.OnItemClickListener {

    public AdapterSimpleListView(Context context, List<ItemAdapterListener> itens) {
        // The list is kept by ArrayAdapter, and getItem and getCount read from it.
        super(context, R.layout.ly_item_listagem_2_linhas_invertido, itens);
    }

    /**
     * Uma ListView com estes itens, que chama o listener do item clicado.
     */
    public static ListView listView(Context context, List<ItemAdapterListener> itens) {
        ListView listView = new ListView(context);
        AdapterSimpleListView adapter = new AdapterSimpleListView(context, itens);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        return listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Both texts are set on every call below, so a reused
        // row never shows a previous item's text.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ly_item_listagem_2_linhas_invertido, parent, false);
        }
        ItemAdapterListener item = getItem(position);
        ((TextView) convertView.findViewById(R.id.textView1)).setText(item.titulo);
        ((TextView) convertView.findViewById(R.id.textView2)).setText(item.texto);
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's list directly, which holds because listView() adds no
        // header rows. An item with a null listener ignores the click.
        ItemAdapterListener item = getItem(position);
        if (item.listener != null) {
            item.listener.onClick(view);
        }
    }

    /**
     * Immutable row data, read by getView for the texts and by onItemClick for the listener.
     */
    public static class ItemAdapterListener {
        final String titulo;
        final String texto;
        final View.OnClickListener listener;

        public ItemAdapterListener(String titulo, String texto, View.OnClickListener listener) {
            this.titulo = titulo;
            this.texto = texto;
            this.listener = listener;
        }
    }
}
