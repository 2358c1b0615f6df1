/*
 * Shows one card per contract in a grid. For each row it looks up the contract's card layouts in
 * the local database; if the first layout has a thumbnail path, it loads that image through AQuery
 * from the customer-specific base URL, and otherwise it hides the image and spinner. The contract
 * description fills the plan text, and the operator text is always hidden.
 */
package br.com.lannevio.contrato;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import br.com.lannevio.persistencia.dao.CarteirinhaLayoutDAO;
import br.com.lannevio.persistencia.po.CarteirinhaLayoutPO;
import br.com.lannevio.to.ContratoTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.tcsistemas.common.string.StringHelper;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

import java.util.List;

public class ContratoAdapter extends ArrayAdapter<ContratoTO> {

    private final CustomizacaoCliente customizacaoCliente;

    public ContratoAdapter(Context context, List<ContratoTO> values) {
        // The -1 resource id is never used to build rows, because getView is overridden and
        // inflates its own layout.
        super(context, -1, values);
        this.customizacaoCliente = new CustomizacaoCliente(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.ly_item_carteirinha_layout, null);
        }

        ContratoTO item = getItem(position);
        // A new DAO query runs on every bind, including when a recycled view shows the same row
        // again; only the first layout found is used.
        List<CarteirinhaLayoutPO> list = new CarteirinhaLayoutDAO(getContext()).findByContrato(item.getCdContrato());

        AQuery aQuery = new AQuery(convertView);
        String path = null;
        if (list != null && !list.isEmpty()) {
            CarteirinhaLayoutPO layoutPO = list.get(0);
            path = layoutPO.getCarteirinhaLayoutTO().getImagemMiniatura();
        }
        // A null or empty layout list leaves path null, which takes the hiding branch.
        if (StringHelper.isNotBlank(path)) {
            // The two flags are AQuery's cache switches: memory cache off, file cache on.
            aQuery.id(R.id.imageview).progress(R.id.progress).image(customizacaoCliente.getUrlBaseCarteirinha() + path, false, true);
        } else {
            // With no image to load, the spinner is hidden so it does not keep showing.
            aQuery.id(R.id.progress).visibility(View.GONE);
            aQuery.id(R.id.image).progress(R.id.progress).visibility(View.GONE);
        }

        aQuery.id(R.id.textview_plano).text(item.getDescricao());
        aQuery.id(R.id.textview_operadora).gone();

        return convertView;
    }

}
