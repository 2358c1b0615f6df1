/*
 * Lists news categories as checkable rows whose initial checks come from a set of category ids.
 * Each click writes the new state onto its Categoria item, which the caller reads back later.
 */
package br.com.lannevio.noticia.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import br.com.lannevio.to.noticia.Categoria;

import com.bradebex.cassi.R;

import java.util.List;
import java.util.Set;

public class CategoriaAdapter extends ArrayAdapter<Categoria> {

    private Set<Integer> setFiltrados;

    public CategoriaAdapter(Context context, List<Categoria> objects, Set<Integer> setFiltrados) {
        // The -1 resource id is never used for inflation, because getView inflates its own row
        // layout.
        super(context, -1, objects);

        this.setFiltrados = setFiltrados;

        for (Categoria categoria : objects) {
            // Every category's flag is reset from the set, so an item whose id is not in it
            // becomes unchecked even if its flag was true before.
            categoria.setChecked(setFiltrados.contains(categoria.getIdCategoria()));
        }
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final Categoria item;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.ly_item_listagem_check, null);
        }

        item = getItem(position);

        // The cast requires the row layout's root view to be a CheckedTextView.
        final CheckedTextView check = (CheckedTextView) v;

        check.setText(item.getNome());
        // The display state is read from setFiltrados on every bind. The item's own flag is set
        // from setFiltrados on construction and written on click.
        check.setChecked(setFiltrados.contains(item.getIdCategoria()));
        // A fresh listener is set at each bind, so a recycled row toggles the item now at its
        // position, not the one it showed before.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check.setChecked(!check.isChecked());
                item.setChecked(check.isChecked());
            }
        });

        return v;
    }

}
