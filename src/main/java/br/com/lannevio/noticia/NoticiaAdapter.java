/*
 * ArrayAdapter for the news list. Each row shows a type icon, a fixed label, category tags, the
 * title in Roboto-Medium, the date, the content as plain text and an optional resized main photo.
 * Category names come from CategoriaNoticiaDAO through a cache that lives as long as the adapter.
 * Every optional view is made visible or gone in both branches, so a recycled row shows nothing
 * from its previous item.
 */
package br.com.lannevio.noticia;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import br.com.lannevio.androidlib.AndroidUtils;
import br.com.lannevio.persistencia.dao.CategoriaNoticiaDAO;
import br.com.lannevio.persistencia.po.CategoriaNoticiaPO;
import br.com.lannevio.to.NoticiaTO;
import br.com.lannevio.to.noticia.Categoria;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.ImageHelper;
import br.com.tcsistemas.common.date.DataHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticiaAdapter extends ArrayAdapter<NoticiaTO> {

    private final CategoriaNoticiaDAO categoriaNoticiaDAO;
    private final CustomizacaoCliente customizacaoCliente;
    /**
     * Keyed by category id; only categories found in the DAO are stored, so an id missing from the
     * database is looked up again on every getView.
     */
    private final Map<Integer, Categoria> categoriaCache = new HashMap<Integer, Categoria>();

    public NoticiaAdapter(Context context, List<NoticiaTO> objects) {
        super(context, -1, objects);

        customizacaoCliente = new CustomizacaoCliente(context);
        categoriaNoticiaDAO = new CategoriaNoticiaDAO(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = li.inflate(R.layout.ly_item_listagem_noticia, null);
        }

        NoticiaTO item = getItem(position);
        AQuery aq = new AQuery(convertView);

        // A resource of -1 means the type has no icon, and the view is hidden.
        if (item.getNoticiaTP().getResImage() != -1) {
            aq.id(R.id.imageview_type).visible().image(item.getNoticiaTP().getResImage());
        } else {
            aq.id(R.id.imageview_type).gone();
        }

        aq.id(R.id.textview1).text(R.string.noticia);

        if (customizacaoCliente.getFontColorTheme() != null) {
            aq.id(R.id.textview1).textColor(customizacaoCliente.getFontColorTheme());
        }

        StringBuilder tags = new StringBuilder();
        for (Categoria cat : item.getCategorias()) {
            Categoria categoria = this.categoriaCache.get(cat.getIdCategoria());
            if (categoria == null) {
                // The DAO is keyed by the id as a string.
                CategoriaNoticiaPO categoriaPO = categoriaNoticiaDAO.findByPK(String.valueOf(cat.getIdCategoria()));
                if (categoriaPO == null) {
                    // Unknown categories are skipped without adding a separator.
                    continue;
                }

                categoria = categoriaPO.getCategoria();
                categoriaCache.put(categoria.getIdCategoria(), categoria);
            }

            tags.append(categoria.getNome()).append(", ");
        }

        // Removes the trailing ", ": "A, B, " becomes "A, B". With no categories found, the
        // builder stays empty and the tags text is blank.
        if (tags.length() > 2) {
            tags.delete(tags.length() - 2, tags.length());
        }

        aq.id(R.id.textview_tags).text(tags.toString());

        // The typeface is created from assets on every getView call.
        aq.id(R.id.textview3).text(item.getTitulo()).getTextView().setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + "Roboto-Medium.ttf"));

        Date data = item.getDataAsDate();
        if (data != null) {
            aq.id(R.id.textview_data).visible().text(DataHelper.format(data));
        } else {
            aq.id(R.id.textview_data).gone();
        }

        String noticiaContent = "";
        if (item.getConteudo() != null) {
            // Concatenating the Spanned result into a String drops the HTML styling, so the row
            // shows plain text.
            noticiaContent += Html.fromHtml(item.getConteudo());
        }

        aq.id(R.id.textview4).text(noticiaContent);

        if (StringHelper.isNotBlank(item.getFotoPrincipalUrl())) {
            aq.id(R.id.layout_image).visible();

            // The second value of this array, halved, is the size passed to the resize link; 1920
            // would request 960.
            float[] size = AndroidUtils.getDisplayLengthInPixels(getContext());

            String imageUrl = ImageHelper.getLinkResize(customizacaoCliente.getUrlBaseCMS(), item.getFotoPrincipalUrl(), (size[1] / 2f));
            // The progress view is shown while AQuery loads the image.
            aq.id(R.id.imageview).progress(R.id.progress).image(imageUrl);
        } else {
            aq.id(R.id.layout_image).gone();
        }

        return convertView;
    }
}
