/*
 * Adapts a list of EstadoTO to single-line rows that show the state name, and supplies the match
 * rule that decides whether an item fits a filter text.
 */
package br.com.lannevio.guia.regiao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lannevio.androidlib.widget.ListBaseAdapter;
import br.com.lannevio.to.EstadoTO;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

import java.util.List;

/**
 * Adapter usado pela tela de Listagem de Estados.
 *
 */
public class EstadoAdapter extends ListBaseAdapter<EstadoTO> {

    public EstadoAdapter(Context context, List<EstadoTO> dados) {
        super(context, dados);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EstadoTO item = getItem(position);

        // A row is inflated only when no recycled view is given; recycled rows are reused and only
        // get new text.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Layout deste item
            convertView = inflater.inflate(R.layout.ly_item_listagem_1_linha, null);
        }

        AQuery aQuery = new AQuery(convertView);

        // Nome
        aQuery.id(R.id.textView1).text(item.getNome());

        return convertView;
    }

    @Override
    public boolean match(EstadoTO objeto, String nomeFiltro) {
        // Both fields are normalized before comparison, while nomeFiltro is used as given; an item
        // matches when the text appears in either its name or its UF.
        String nome = normalize(objeto.getNome());
        String sigla = normalize(objeto.getUf());
        return nome.contains(nomeFiltro) || sigla.contains(nomeFiltro);
    }
}
