/*
 * Adapts city objects to one-line list rows and gives the base adapter the per-item test that the
 * fragment's search box uses for filtering.
 */
package br.com.lannevio.guia.regiao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lannevio.androidlib.widget.ListBaseAdapter;
import br.com.lannevio.to.CidadeTO;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

import java.util.List;

public class CidadeAdapter extends ListBaseAdapter<CidadeTO> {

	public CidadeAdapter(Context context, List<CidadeTO> items ) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        CidadeTO item = getItem(position);

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflation happens only when no recycled row is given; a recycled row only gets the
			// new name.
			convertView = vi.inflate(R.layout.ly_item_listagem_1_linha, null);
		}

        AQuery aq = new AQuery(convertView);
		// Nome
		aq.id(R.id.textView1).text( item.getNome() );
		return convertView;
	}


	@Override
	public boolean match(CidadeTO item, String query) {
		// Only the city name goes through normalize; the query is used as received, so a row
		// matches when the query appears anywhere within its normalized name.
		if (normalize(item.getNome()).contains(query)) {
			return true;
		}
		return false;
	}



}
