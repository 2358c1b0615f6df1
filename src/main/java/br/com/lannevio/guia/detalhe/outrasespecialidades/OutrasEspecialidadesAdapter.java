/*
 * Renders each other-specialty entry as a two-line row and filters rows by description. The first
 * line shows the description; the second shows the address only when the client customization
 * enables it and is hidden otherwise.
 */
package br.com.lannevio.guia.detalhe.outrasespecialidades;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lannevio.androidlib.widget.ListBaseAdapter;
import br.com.lannevio.to.OutrasEspecialidadesTO;
import br.com.lannevio.util.CustomizacaoCliente;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

import java.text.Normalizer;
import java.util.List;

public class OutrasEspecialidadesAdapter extends ListBaseAdapter<OutrasEspecialidadesTO> {

    private CustomizacaoCliente customizacaoCliente;

    public OutrasEspecialidadesAdapter(Context context, List<OutrasEspecialidadesTO> lista) {
        super(context, lista);
        // Read once per adapter and consulted for every row.
        customizacaoCliente = new CustomizacaoCliente(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final OutrasEspecialidadesTO item = getItem(position);
        // Recycled rows are reused; only a missing convertView inflates a new layout, with no
        // parent.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.ly_item_listagem_2_linhas_invertido, null);
        }

        AQuery aq = new AQuery(convertView);
        aq.id(R.id.textView1).text(item.getDescricao());
        // Both branches set visibility, so a recycled row hidden earlier shows its address again
        // when needed.
        if (customizacaoCliente.getUtilizaEnderecoEspecialidade()) {
            aq.id(R.id.textView2)
                    .visible()
                    .text(item.getDsEndereco(), true);
        } else {
            aq.id(R.id.textView2).gone();
        }
        return convertView;
    }

    @Override
    public boolean match(OutrasEspecialidadesTO item, String value) {
        // Strips accents so the search ignores diacritics
        final String txtConsulta = Normalizer.normalize(item.getDescricao(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "")
                .toLowerCase();
        // NFD splits "á" into "a" plus a combining mark, and the replace removes that mark; for
        // example, "Pediátrica" becomes "pediatrica", which contains "pedia".
        return txtConsulta.contains(value);
    }
}
