/*
 * Renders each prescription as a list row with its description, a formatted time and, by default,
 * a thumbnail loaded from the prescription's image path. Two flags shape the row: whether the
 * title stays on one line and whether the thumbnail is shown.
 */
package br.com.lannevio.prescricao;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.lannevio.androidlib.widget.ListBaseAdapter;
import br.com.lannevio.to.PrescricaoTO;
import br.com.tcsistemas.common.date.DataHelper;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

import java.util.Date;
import java.util.List;

public class PrescricaoAdapter extends ListBaseAdapter<PrescricaoTO> {

    /**
     * By default the title may wrap over several lines and the thumbnail is shown.
     */
    private boolean showTitleSingleLine = false;
    private boolean showThumb = true;

    public PrescricaoAdapter(Context ctx, List<PrescricaoTO> objects) {
        super(ctx, objects);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Only a fresh row is inflated; a recycled row is reused, and the text and image fields
        // are set again on every call.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.ly_item_listagem_prescricao, null);
        }

        PrescricaoTO prescricaoTO = getItem(position);

        AQuery aq = new AQuery(view);

        TextView title = aq.id(R.id.textview1).getTextView();
        title.setText(prescricaoTO.getDescricao());
        title.setSingleLine(showTitleSingleLine);
        title.setEllipsize(TextUtils.TruncateAt.END);

        // getHora is passed to new Date(long), so it is read as milliseconds since the epoch
        // before DataHelper formats it.
        aq.id(R.id.textview2).text(DataHelper.format(new Date(prescricaoTO.getHora())));

        if (showThumb) {
            aq.id(R.id.imageview).image(prescricaoTO.getPathImagem());
        } else {
            aq.id(R.id.imageview).gone();
        }

        return view;
    }

    /**
     * Flag changes apply to rows drawn afterwards; this class does not redraw rows already on
     * screen.
     */
    public void setShowThumb(boolean showThumb) {
        this.showThumb = showThumb;
    }

    public boolean getShowTitleSingleLine() {
        return showTitleSingleLine;
    }

    public void setShowTitleSingleLine(boolean showTitleSingleLine) {
        this.showTitleSingleLine = showTitleSingleLine;
    }
}
