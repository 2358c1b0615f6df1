/*
 * Binds specialties to two-line rows that show only the description, and supplies the match test
 * used to filter them by text.
 */
package br.com.lannevio.guia.especialidade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lannevio.androidlib.widget.ListBaseAdapter;
import br.com.lannevio.to.EspecialidadeTO;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

import java.text.Normalizer;
import java.util.List;

public class EspecialidadeAdapter extends ListBaseAdapter<EspecialidadeTO>{
	public EspecialidadeAdapter(Context context, List<EspecialidadeTO> lista) {
		super(context, lista);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EspecialidadeTO item = getItem(position);
		
		// Recycled rows are reused; new rows are inflated without a parent.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.ly_item_listagem_2_linhas_invertido, null);
		}

		AQuery q = new AQuery(convertView);
		
		q.id(R.id.textView1).text(item.getDescricao());
		q.id(R.id.textView2).gone();
		
		return convertView;
	}

	@Override
	public boolean match(EspecialidadeTO obj, String filter) {
		// NFD splits accented letters into a base letter and a mark, the non-ASCII marks are
		// dropped and the text is lowercased before the contains test. Example: "Clínica Médica"
		// becomes "clinica medica", which contains "medic".
		String objStr = Normalizer.normalize(obj.getDescricao(), Normalizer.Form.NFD);
		objStr = objStr.replaceAll("[^\\p{ASCII}]", "");
		objStr = objStr.toLowerCase();
		return objStr.contains(filter);
	}

}
