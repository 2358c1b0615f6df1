/*
 * ArrayAdapter that draws one gallery file per row. Each row shows the title, the original name,
 * an icon chosen from the URL ending and an open or download label set by the downloaded flag. A
 * recycled row view is refilled instead of being inflated again. When the customization defines a
 * font color, it tints the title and the label.
 */
package br.com.lannevio.noticia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import br.com.lannevio.to.noticia.GaleriaArquivo;
import br.com.lannevio.util.CustomizacaoCliente;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

import java.util.List;

public class GaleriaArquivoAdapter extends ArrayAdapter<GaleriaArquivo> {

    private CustomizacaoCliente customizacaoCliente;

    public GaleriaArquivoAdapter(Context context, List<GaleriaArquivo> objects) {
        // The -1 resource is never used by the base class, because getView inflates its own
        // layout.
        super(context, -1, objects);

        customizacaoCliente = new CustomizacaoCliente(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows skip inflation; every field below is set again, so old values do not
        // linger.
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = li.inflate(R.layout.ly_item_galeria_arquivo, null);
        }

        GaleriaArquivo item = getItem(position);
        AQuery aq = new AQuery(convertView);

        aq.id(R.id.textview).text(item.getTitulo());
        aq.id(R.id.textview3).text(item.getNomeOriginal());

        // The icon is chosen from the URL, not from the original name.
        ExtensaoAnexoTP extensaoAnexoTP = ExtensaoAnexoTP.getExtensaoByName(item.getUrl());
        aq.id(R.id.imageview).image(extensaoAnexoTP.getResImage());

        // Both branches set the label, so a recycled row never keeps the previous file's text.
        if(item.getDownloaded()){
            aq.id(R.id.textview2).text(R.string.abrir);
        }
        else{
            aq.id(R.id.textview2).text(R.string.baixar);
        }

        if(customizacaoCliente.getFontColorTheme() != null){
            aq.id(R.id.textview2).textColor(customizacaoCliente.getFontColorTheme());
            aq.id(R.id.textview).textColor(customizacaoCliente.getFontColorTheme());
        }

        return convertView;
    }
}
