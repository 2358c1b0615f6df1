package br.com.lannevio.androidlib.widget;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter de listas com busca: getFilter() mantém os itens em que match(item, texto) é verdadeiro,
 * com o texto já passado por normalize (minúsculo, sem acentos). Texto vazio mostra todos.
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter implements Filterable {

    protected Context context;

    /**
     * Todos os itens recebidos; itens é a parte visível depois do filtro.
     */
    private final List<T> itensOriginais;
    private List<T> itens;

    private Filter filter;

    public ListBaseAdapter(Context context, List<T> itens) {
        this.context = context;
        this.itensOriginais = itens != null ? itens : new ArrayList<T>();
        this.itens = this.itensOriginais;
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public T getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Se o item entra no resultado da busca; texto já normalizado. Sem sobrescrever, a busca
     * compara com toString() do item.
     */
    public boolean match(T item, String texto) {
        return normalize(String.valueOf(item)).contains(texto);
    }

    /**
     * Minúsculo e sem acentos ("São Paulo" -> "sao paulo"); null vira "".
     */
    public String normalize(String texto) {
        if (texto == null) {
            return "";
        }
        return Normalizer.normalize(texto, Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "")
                .toLowerCase();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<T> resultado;
                    String texto = constraint == null ? "" : normalize(constraint.toString().trim());
                    if (texto.isEmpty()) {
                        resultado = itensOriginais;
                    } else {
                        resultado = new ArrayList<T>();
                        for (T item : itensOriginais) {
                            if (match(item, texto)) {
                                resultado.add(item);
                            }
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = resultado;
                    results.count = resultado.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    itens = (List<T>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
