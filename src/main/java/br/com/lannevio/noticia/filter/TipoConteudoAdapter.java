/*
 * Shows one checkable row per NoticiaTP constant, in the order values() returns them.
 */
package br.com.lannevio.noticia.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import br.com.lannevio.noticia.NoticiaTP;

import com.bradebex.cassi.R;

public class TipoConteudoAdapter extends ArrayAdapter<NoticiaTP> {

    public TipoConteudoAdapter(Context context) {
        super(context, -1, NoticiaTP.values());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final NoticiaTP item;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.ly_item_listagem_check, null);
        }

        item = getItem(position);

        final CheckedTextView check = (CheckedTextView) v;

        check.setText(item.getResDescription());
        // Every bind clears the check, so a toggle is only visual: it is lost when the row is
        // rebound, and this adapter stores no selection anywhere.
        check.setChecked(false);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check.setChecked(!check.isChecked());
            }
        });

        return v;
    }
}
