/*
 * Renders the region options as list rows, one per ItemRegiao constant in declaration order. The
 * nearest row has a second line showing the text the fragment passes to setDsEndereco, and the
 * fragment calls notifyDataSetChanged afterwards so the row redraws. The all-regions row shows its
 * sub-label, and every other row has a single line.
 */
package br.com.lannevio.guia.regiao;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.lannevio.util.CustomizacaoCliente;

import com.bradebex.cassi.R;

public class RegiaoAdapter extends ArrayAdapter<RegiaoActivity.ItemRegiao> {

    private String dsEndereco;
    private CustomizacaoCliente customizacaoCliente;

    public RegiaoAdapter(Context context) {
        // -1 is passed as the layout resource because getView inflates its own layouts and never
        // uses the default.
        super(context, -1, RegiaoActivity.ItemRegiao.values());
        customizacaoCliente = new CustomizacaoCliente(context);
    }

    /**
     * Inflates a new row on every call and ignores convertView, so the position alone decides what
     * the row looks like.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RegiaoActivity.ItemRegiao item = RegiaoActivity.ItemRegiao.values()[position];
        View rowView = null;

        switch (item) {
            case PROXIMO:
                rowView = inflater.inflate(R.layout.ly_item_listagem_2_linhas_invertido, null);
                ((TextView) rowView.findViewById(R.id.textView1))
                        .setText(item.getLabel());

                final TextView textView2 = (TextView) rowView.findViewById(R.id.textView2);
                textView2.setVisibility(View.VISIBLE);

                // The second line has three states. Text that has been set, whether an address or
                // an error, is shown as is. Null without permission hides the line. Null with
                // permission shows the searching message.
                if (this.dsEndereco != null) {
                    textView2.setText(this.dsEndereco);
                } else {
                    //Sem permissão de localização a linha do endereço fica oculta
                    if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        textView2.setVisibility(View.GONE);
                    }else{
                        textView2.setText(R.string.procurando_localizacao_);
                    }
                }
                break;

            // Both lines come from the constant's resources, so this is where getSubLabel is safe
            // to call.
            case TODAS:
                rowView = inflater.inflate(R.layout.ly_item_listagem_2_linhas_invertido, null);
                ((TextView) rowView.findViewById(R.id.textView1))
                        .setText(item.getLabel());

                ((TextView) rowView.findViewById(R.id.textView2))
                        .setText(item.getSubLabel());
                break;

            // ESTADO_CIDADE_BAIRRO and VAZIO land here and get a single-line row.
            default:
                rowView = inflater.inflate(R.layout.ly_item_listagem_1_linha, null);
                ((TextView) rowView.findViewById(R.id.textView1))
                        .setText(item.getLabel());
                break;
        }

        return rowView;
    }

    public String getDsEndereco() {
        return dsEndereco;
    }

    /**
     * Null has a meaning here: it returns the nearest row to its searching or hidden state.
     */
    public void setDsEndereco(String dsEndereco) {
        this.dsEndereco = dsEndereco;
    }
}
