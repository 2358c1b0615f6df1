/*
 * Turns favorite providers (PrestadorPO) into three-line list rows. Each row shows the provider
 * name, then the specialty with the subspecialty on an extra line when one is present, then the
 * neighborhood.
 */
package br.com.lannevio.favoritos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.lannevio.persistencia.po.PrestadorPO;
import br.com.lannevio.to.PrestadorTO;
import br.com.tcsistemas.common.string.StringHelper;

import com.bradebex.cassi.R;

import java.util.List;

public class FavoritoAdapter extends ArrayAdapter<PrestadorPO> {

    public FavoritoAdapter(Context context,
            List<PrestadorPO> objects) {
        // The -1 layout id is never used, because getView is overridden and inflates its own row
        // layout.
        super(context, -1, objects);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Recycled rows are reused as they are; a row is inflated only when the list has none to
        // give back.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.ly_item_listagem_3_linhas, null);
        }

        // Each row reads its fields from the PrestadorTO held by the stored item, not from the
        // PrestadorPO itself.
        PrestadorTO prestador = getItem(position).getPrestadorTO();

        TextView text = convertView.findViewById(R.id.textView1);
        text.setText(prestador.getNome_prestador());

        TextView text2 = convertView.findViewById(R.id.textView2);
        // For example, specialty "Cardiologia" with subspecialty "Arritmia" shows
        // "Cardiologia\nArritmia"; a blank or whitespace-only subspecialty shows only
        // "Cardiologia".
        if(StringHelper.isNotBlank(prestador.getSubespec())){
            String stringEspecialidade = prestador.getEspecialidade() +
                    "\n" +
                    prestador.getSubespec();
            text2.setText(stringEspecialidade);
        }else{
            text2.setText(prestador.getEspecialidade());
        }

        TextView text3 = convertView.findViewById(R.id.textView3);
        text3.setText(prestador.getBairro());
        return convertView;
    }
}
