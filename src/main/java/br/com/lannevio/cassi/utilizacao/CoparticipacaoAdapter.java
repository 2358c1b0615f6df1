package br.com.lannevio.cassi.utilizacao;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import br.com.lannevio.coparticipacao.CoparticipacaoListaTO;
import br.com.lannevio.util.LocationHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Linhas do extrato de utilização, com o tipo de serviço como cabeçalho fixo (a lista chega
 * ordenada por tipo de serviço). A busca filtra por beneficiário, serviço, descrição e prestador.
 */
public class CoparticipacaoAdapter extends BaseAdapter implements StickyListHeadersAdapter, Filterable {

    private final UtilizacaoFragment fragment;
    private final List<CoparticipacaoListaTO> todos;
    private List<CoparticipacaoListaTO> itens;
    private final NumberFormat moeda = NumberFormat.getCurrencyInstance(LocationHelper.LOCALE_BRASIL);
    private boolean abaCoparticipacao;

    public CoparticipacaoAdapter(UtilizacaoFragment fragment, List<CoparticipacaoListaTO> itens) {
        this.fragment = fragment;
        this.todos = itens;
        this.itens = itens;
    }

    /** Na aba de coparticipação a linha mostra a parte do beneficiário; senão, o valor do serviço. */
    public void setAbaCoparticipacao(boolean abaCoparticipacao) {
        this.abaCoparticipacao = abaCoparticipacao;
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public CoparticipacaoListaTO getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(fragment.getContext()).inflate(R.layout.ly_item_coparticipacao, parent, false);
        CoparticipacaoListaTO item = getItem(position);
        Double valor = abaCoparticipacao ? item.getValorParticipacaoFinanceira() : item.getValor();
        AQuery query = new AQuery(view);
        query.id(R.id.textview_nome).text(item.getNomeBeneficiario());
        query.id(R.id.textview_data).text(item.getData());
        query.id(R.id.textview_descricao).text(StringHelper.mergeSeparator(" - ", item.getDescricao(), item.getPrestador()));
        query.id(R.id.textview_valor).text(valor != null ? moeda.format(valor) : "-");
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
        return StringHelper.coalesce(getItem(position).getTipoServico(), "").hashCode();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String busca = constraint == null ? "" : StringHelper.retirarAcentos(constraint.toString()).toLowerCase(Locale.ROOT).trim();
                List<CoparticipacaoListaTO> encontrados = new ArrayList<>();
                for (CoparticipacaoListaTO item : todos) {
                    String texto = StringHelper.retirarAcentos(item.getNomeBeneficiario() + " " + item.getTipoServico() + " "
                            + item.getDescricao() + " " + item.getPrestador()).toLowerCase(Locale.ROOT);
                    if (texto.contains(busca)) {
                        encontrados.add(item);
                    }
                }
                FilterResults resultado = new FilterResults();
                resultado.values = encontrados;
                resultado.count = encontrados.size();
                return resultado;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                itens = (List<CoparticipacaoListaTO>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
