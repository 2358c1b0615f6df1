/*
 * List adapter for the contract picker. Each row shows the logged-in family member's name for that
 * contract, the contract description and number, and, when the customer setup enables selection, a
 * check mark on the currently selected contract. While binding a row it stores that contract's
 * family lookup in mapFamilia. The fragment later reads that lookup through getFamilia when a row
 * is tapped.
 */
package br.com.lannevio.contrato.selecionado;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lannevio.androidlib.widget.ListBaseAdapter;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.to.ContratoTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.util.CustomizacaoCliente;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListContratoAdapter extends ListBaseAdapter<ContratoTO> {

    private final CustomizacaoCliente customizacaoCliente;
    private final GrupoFamiliaDAO grupoFamiliaDAO;

    /**
     * Keyed by contract code and filled only as rows are bound; an unbound contract has no entry,
     * and a failed lookup is stored as null.
     */
    private Map<String, GrupoFamiliaTO> mapFamilia;

    public ListContratoAdapter(Context context, List<ContratoTO> values) {
        super(context, values);
        this.customizacaoCliente = new CustomizacaoCliente(context);
        this.grupoFamiliaDAO = new GrupoFamiliaDAO(context);

        this.mapFamilia = new HashMap<>();
    }

    /**
     * Position is an adapter index, not a list-view position that counts headers; the result is
     * null until getView has bound that contract.
     */
    public GrupoFamiliaTO getFamilia(int position) {
        ContratoTO contratoTO = getItem(position);
        return this.mapFamilia.get(contratoTO.getCdContrato());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.ly_item_contrato, null);
        }

        ContratoTO item = getItem(position);

        // Queried on every bind, so the map always holds the latest lookup for displayed rows.
        GrupoFamiliaTO grupoFamilia = this.grupoFamiliaDAO.findLogadoByContrato(item.getCdContrato());
        this.mapFamilia.put(item.getCdContrato(), grupoFamilia);

        AQuery aQuery = new AQuery(convertView);

        String nome = grupoFamilia != null ? grupoFamilia.getNome() : "";
        aQuery.id(R.id.textview_nome).text(nome);

        aQuery.id(R.id.textview_descricao).text(item.getDescricao());
        // R.string.contrato_ is a format string filled with the contract code.
        aQuery.id(R.id.textview_contrato).text(R.string.contrato_, item.getCdContrato());

        if (customizacaoCliente.getUtilizacaSelecaoContratos()) {
            aQuery.id(R.id.imageview).visible();

            String contratoSelecionado = ContratoPrefs.getCdContratoSelecionado(context);
            // Codes match ignoring case; a null on either side counts as no match, and the icon is
            // made invisible, which keeps its space reserved.
            if (item.getCdContrato() != null &&
                    contratoSelecionado != null &&
                    contratoSelecionado.equalsIgnoreCase(item.getCdContrato())) {
                aQuery.id(R.id.imageview).visible().image(R.drawable.ic_check_24dp_vector);
            } else
                aQuery.id(R.id.imageview).invisible();

        }

        // Runs after the other bindings, so the number is hidden whatever the selection settings
        // are.
        if (customizacaoCliente.isOcultarNumeroContratoBenef()) {
            aQuery.id(R.id.textview_contrato).gone();
        }

        return convertView;
    }

}
