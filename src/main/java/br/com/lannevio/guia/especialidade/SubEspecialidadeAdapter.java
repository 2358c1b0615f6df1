/*
 * Renders each sub-specialty as a row showing only its description, and matches rows against
 * search text while ignoring accents.
 */
package br.com.lannevio.guia.especialidade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lannevio.androidlib.widget.ListBaseAdapter;
import br.com.lannevio.to.SubEspecialidadeTO;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

import java.text.Normalizer;
import java.util.List;

public class SubEspecialidadeAdapter extends ListBaseAdapter<SubEspecialidadeTO>{

	public SubEspecialidadeAdapter(Context context, List<SubEspecialidadeTO> itens) {
		super(context, itens);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubEspecialidadeTO objTO = getItem(position);
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.ly_item_listagem_2_linhas_invertido,null);
		}
		AQuery aq = new AQuery(convertView);
		aq.id(R.id.textView1).text(objTO.getDescricao());		
		// The layout has two text lines; the second is hidden because only the description is
		// shown.
		aq.id(R.id.textView2).gone();
		return convertView;
	}

	@Override
	public boolean match(SubEspecialidadeTO objTO, String query) {
		// The description is split into base letters and accent marks, the non-ASCII marks are
		// removed and the result is lowercased, so "Pediátrica" becomes "pediatrica" and matches
		// the query "pedia". The query itself is used unchanged.
		return Normalizer.normalize(objTO.getDescricao(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase().contains(query);
	}
}
