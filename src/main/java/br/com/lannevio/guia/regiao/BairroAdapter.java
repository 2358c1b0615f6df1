/*
 * Adapts neighbourhood objects to one-line list rows and gives the base adapter the per-item test
 * that the fragment's search box uses for filtering.
 */
package br.com.lannevio.guia.regiao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lannevio.androidlib.widget.ListBaseAdapter;
import br.com.lannevio.to.BairroTO;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

import java.util.List;

public class BairroAdapter extends ListBaseAdapter<BairroTO> {

	public BairroAdapter(Context context, List<BairroTO> items ) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BairroTO item = getItem(position);

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflation happens only when no recycled row is given; a recycled row only gets new
            // text.
            convertView = vi.inflate(R.layout.ly_item_listagem_1_linha, null);
        }
        
        AQuery aq = new AQuery(convertView);
        
		aq.id(R.id.textView1).text( item.getBairro() );
	
		return convertView;
	}


	@Override
	public boolean match(BairroTO item, String query) {
		// Only the name goes through normalize; the query is used as received, so a row matches
		// when the query appears anywhere within its normalized name.
		if (normalize(item.getBairro()).contains(query)) {
			return true;
		}
		return false;
	}



}
