/*
 * ArrayAdapter over Iconable items that draws each row from ly_item_icon_contato with the item's
 * icon and label.
 */
package br.com.lannevio.contato;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradebex.cassi.R;

import java.util.List;

/**
 * Lista de contatos: ícone e nome de cada um.
 */
public class IconContatoAdapter extends ArrayAdapter<Iconable> {

    public IconContatoAdapter(Context context, List<Iconable> itens) {
        super(context, R.layout.ly_item_icon_contato, itens);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and a new one is inflated only when the list has none
        // to offer.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.ly_item_icon_contato, parent, false);
        }
        Iconable item = getItem(position);
        ImageView icone = convertView.findViewById(R.id.imageview);
        // The icon is set on every bind, so a reused row does not keep the previous item's image.
        icone.setImageResource(item.getIconeResource());
        ((TextView) convertView.findViewById(R.id.textView1)).setText(item.getLabel());
        return convertView;
    }
}
