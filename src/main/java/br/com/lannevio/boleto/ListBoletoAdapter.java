/*
 * Turns a list of BoletoTO into rows of ly_item_boleto, filling in the due date, an optional
 * description, the status text in its color, and the amount. Status text and color both come from
 * BoletoHelper, keyed by the item's situacao.
 */
package br.com.lannevio.boleto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.core.content.ContextCompat;

import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LocationHelper;
import br.com.tcsistemas.common.date.DataHelper;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

import java.text.DecimalFormat;
import java.util.List;

public class ListBoletoAdapter extends ArrayAdapter<BoletoTO> {

    private final CustomizacaoCliente customizacaoCliente;

    public ListBoletoAdapter(Context context, List<BoletoTO> lista) {
        super(context, 0, lista);
        this.customizacaoCliente = new CustomizacaoCliente(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; only a null convertView inflates a new layout.
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.ly_item_boleto, null);
        }

        BoletoTO item = getItem(position);

        AQuery query = new AQuery(view);

        // Due date as dd/MM/yy, or "-" when the boleto has none.
        String dataVencimento = item.getDtVencimento() != null ? DataHelper.format(item.getDtVencimento(), "dd/MM/yy") : "-";

        // The else branch clears the text and hides the block, because a recycled row may still
        // hold the previous item's description.
        if (item.getDescricao() != null) {
            query.id(R.id.textview_descricao).text(item.getDescricao());
            query.id(R.id.layout_tipo).visible();
        } else {
            query.id(R.id.textview_descricao).text("");
            query.id(R.id.layout_tipo).gone();
        }
        query.id(R.id.textview_vencimento).text(dataVencimento);
        // getCorStatus yields a color resource id, which ContextCompat resolves to an actual
        // color.
        query.id(R.id.textview_situacao).text(BoletoHelper.getDescricao(getContext(), item)).textColor(ContextCompat.getColor(getContext(), BoletoHelper.getCorStatus(item.getSituacao())));

        // Amount in the currency format of LocationHelper.LOCALE_BRASIL.
        String valor = DecimalFormat.getCurrencyInstance(LocationHelper.LOCALE_BRASIL).format(item.getValor());
        query.id(R.id.textview_valor).text(valor);

        return view;
    }

}
