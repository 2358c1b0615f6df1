/*
 * Binds the rows of the utilization statement for UtilizacaoFragment's sticky-header list. Each
 * row shows the beneficiary, the date, the description joined to the provider, a main amount and
 * the beneficiary's share, and rows with the same service type share one header. The main amount
 * depends on the tab flag set through setAbaCoparticipacao, which is read on every bind, so the
 * list has to be redrawn after the flag changes. Search runs through match over the joined text
 * fields.
 */
package br.com.lannevio.cassi.utilizacao;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lannevio.androidlib.widget.ListBaseAdapter;
import br.com.lannevio.coparticipacao.CoparticipacaoListaTO;
import br.com.lannevio.util.LocationHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

import java.text.NumberFormat;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Linhas do extrato de utilização, com o tipo de serviço como cabeçalho fixo (a lista chega
 * ordenada por tipo de serviço). A busca filtra por beneficiário, serviço, descrição e prestador.
 */
public class CoparticipacaoAdapter extends ListBaseAdapter<CoparticipacaoListaTO> implements StickyListHeadersAdapter {

    private final UtilizacaoFragment fragment;
    /**
     * One currency formatter per adapter, in the Brazilian locale; NumberFormat is not
     * thread-safe, and here only getView uses it.
     */
    private final NumberFormat moeda = NumberFormat.getCurrencyInstance(LocationHelper.LOCALE_BRASIL);
    private boolean abaCoparticipacao;

    /**
     * Inflation goes through fragment.getContext(), so the adapter needs a fragment that is
     * attached.
     */
    public CoparticipacaoAdapter(UtilizacaoFragment fragment, List<CoparticipacaoListaTO> itens) {
        super(fragment.getContext(), itens);
        this.fragment = fragment;
    }

    /** Na aba de coparticipação a linha mostra a parte do beneficiário; senão, o valor do serviço. */
    public void setAbaCoparticipacao(boolean abaCoparticipacao) {
        this.abaCoparticipacao = abaCoparticipacao;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(fragment.getContext()).inflate(R.layout.ly_item_coparticipacao, parent, false);
        CoparticipacaoListaTO item = getItem(position);
        // A null amount shows "-" on the main line, for example a null valor on the utilization
        // tab.
        Double valor = abaCoparticipacao ? item.getValorParticipacaoFinanceira() : item.getValor();
        AQuery query = new AQuery(view);
        query.id(R.id.textview_nome).text(item.getNomeBeneficiario());
        query.id(R.id.textview_data).text(item.getData());
        query.id(R.id.textview_descricao).text(StringHelper.mergeSeparator(" - ", item.getDescricao(), item.getPrestador()));
        query.id(R.id.textview_valor).text(valor != null ? moeda.format(valor) : "-");
        // The share line appears on both tabs whenever the share is not null, and is blank
        // otherwise.
        query.id(R.id.textview_valor_coparticipacao).text(item.getValorParticipacaoFinanceira() != null
                ? fragment.getString(R.string.coparticipacao_valor_, moeda.format(item.getValorParticipacaoFinanceira())) : "");
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(fragment.getContext()).inflate(R.layout.ly_header_coparticipacao, parent, false);
        new AQuery(view).id(R.id.textview_title).text(StringHelper.coalesce(getItem(position).getTipoServico(), ""));
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows are grouped by the hash of the service type, with null read as "", so null and
        // empty types fall under one header; getHeaderView coalesces the title the same way.
        return StringHelper.coalesce(getItem(position).getTipoServico(), "").hashCode();
    }

    @Override
    public boolean match(CoparticipacaoListaTO item, String texto) {
        // Joining the four fields with spaces lets one query match any of them once normalize has
        // run.
        return normalize(item.getNomeBeneficiario() + " " + item.getTipoServico() + " "
                + item.getDescricao() + " " + item.getPrestador()).contains(texto);
    }
}
