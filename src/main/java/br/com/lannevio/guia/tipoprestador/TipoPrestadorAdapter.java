/*
 * Renders each TipoPrestadorTO as a one-line row showing its description, and defines match for
 * the ListBaseAdapter base class.
 */
package br.com.lannevio.guia.tipoprestador;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lannevio.androidlib.widget.ListBaseAdapter;
import br.com.lannevio.to.TipoPrestadorTO;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

import java.util.List;

public class TipoPrestadorAdapter extends ListBaseAdapter<TipoPrestadorTO> {

    public TipoPrestadorAdapter(Context context, List<TipoPrestadorTO> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TipoPrestadorTO tipoPrestador = getItem(position);
        // Rows are inflated only when no recycled view is passed in; reused views just get their
        // text replaced.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.ly_item_listagem_1_linha, null);
        }
        AQuery aQuery = new AQuery(convertView);
        aQuery.id(R.id.textView1).text(tipoPrestador.getDescricao());

        return convertView;
    }

    @Override
    public boolean match(TipoPrestadorTO item, String query) {
        // True when the normalized description contains the query; the query is used as passed in,
        // with no normalization in this method.
        return normalize(item.getDescricao()).contains(query);
    }

}
