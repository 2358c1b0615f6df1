/*
 * Lists a provider's detail fields as two-line rows, with a title above a value. The constructor
 * decides once which rows exist and in what order, storing item-type codes in itens. getView looks
 * up the code at a position and fills the title and value from PrestadorTO, showing a "not
 * informed" text for several fields when the value is absent. The accessibility and observation
 * rows can become clickable and open a dialog with the full text.
 */
package br.com.lannevio.guia.detalhe.maisinformacoes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.appcompat.app.AlertDialog;

import br.com.lannevio.to.PrestadorTO;
import br.com.tcsistemas.common.cpfcnpj.CPFCNPJHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.bradebex.cassi.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MaisInformacoesAdapter extends BaseAdapter {

    /**
     * With SOURCE retention the annotation exists only for lint, which checks that ints used as a
     * TipoItem are one of these codes; nothing of it remains at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            NOME, RAZAO,
            CPF,
            CONSELHO, ATENDIMENTO, ACESSIBILIDADE,
            OBSERVACAO, REGIME,
            TIPO_ESTABELECIMENTO,
            TIPO_PRESTADOR, RESPONSAVEL
    })
    public @interface TipoItem {}
    /**
     * The codes only need to be distinct; the row order comes from the constructor, not from these
     * values.
     */
    public static final int NOME = 1;
    public static final int RAZAO = 2;
    public static final int CPF = 3;
    public static final int CONSELHO = 4;
    public static final int ATENDIMENTO = 5;
    public static final int ACESSIBILIDADE = 6;
    public static final int OBSERVACAO = 7;
    public static final int REGIME = 8;
    public static final int TIPO_ESTABELECIMENTO = 9;
    public static final int TIPO_PRESTADOR = 10;
    public static final int RESPONSAVEL = 11;

    private Context context;
    private PrestadorTO prestadorTO;
    /**
     * Row type codes in display order; its size is the row count and its indexes are the list
     * positions.
     */
    private List<Integer> itens;

    /**
     * Example of row order: with a regime, the CPF flag on and an establishment type, the rows are
     * REGIME, NOME, RAZAO, CPF, RESPONSAVEL, CONSELHO, ATENDIMENTO, ACESSIBILIDADE,
     * TIPO_ESTABELECIMENTO, TIPO_PRESTADOR, OBSERVACAO, which is 11 rows; with none of the three,
     * 8 rows remain.
     */
    public MaisInformacoesAdapter(Activity context, PrestadorTO prestadorTO) {
        this.context = context;
        this.prestadorTO = prestadorTO;

        this.itens = new ArrayList<>();
        // Regime comes first and only when it is not blank, so its row needs no fallback text.
        if (StringHelper.isNotBlank(prestadorTO.getRegime_atendimento())) {
            itens.add(REGIME);
        }
        itens.add(NOME);
        itens.add(RAZAO);
        if (prestadorTO.getApresentaCPFAsBoolean()) {
            itens.add(CPF);
        }
        itens.addAll(Arrays.asList(RESPONSAVEL, CONSELHO, ATENDIMENTO, ACESSIBILIDADE));
        if (StringHelper.isNotBlank(prestadorTO.getTipo_estabelecimento())) {
            itens.add(TIPO_ESTABELECIMENTO);
        }
        itens.addAll(Arrays.asList(TIPO_PRESTADOR, OBSERVACAO));
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are built in getView from itens and prestadorTO, so no item object is returned.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id because the rows are fixed once the constructor finishes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled across every row type, so each case below sets both texts it needs.
        View view = convertView;

        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.ly_item_listagem_2_linhas, null);
        }

        // Reset on every bind because a recycled view may come from an accessibility or
        // observation row that was made clickable; only those cases switch it back on.
        view.setClickable(false);
        final TextView txtTitle = view.findViewById(R.id.textView1);
        final TextView txtMessage = view.findViewById(R.id.textView2);

        // The code stored at this position decides which PrestadorTO field fills the row.
        @MaisInformacoesAdapter.TipoItem int tipoItem = itens.get(position);
        switch (tipoItem) {
            case REGIME:
                txtTitle.setText(context.getResources().getString(R.string.regime_atendimento));
                txtMessage.setText(prestadorTO.getRegime_atendimento());
                break;
            case NOME:
                txtTitle.setText(context.getResources().getString(R.string.nome_fantasia));
                txtMessage.setText(prestadorTO.getNome_prestador());
                break;
            case RAZAO:
                txtTitle.setText(context.getResources().getString(R.string.razao_social));
                String razao = prestadorTO.getRazao_social();
                // Both null and blank values show the "not informed" text.
                if (razao != null && StringHelper.isNotBlank(razao)) {
                    txtMessage.setText(razao);
                } else {
                    txtMessage.setText(context.getResources().getString(R.string.nao_informado));
                }
                break;
            case CPF:
                txtTitle.setText(context.getResources().getString(R.string.cpf_ou_cnpj));
                String cpfCnpj = prestadorTO.getCpf_cnpj();
                // CNPJ is checked before CPF; a value that passes neither check is shown exactly
                // as stored.
                if (CPFCNPJHelper.validaCNPJ(prestadorTO.getCpf_cnpj())) {
                    cpfCnpj = CPFCNPJHelper.formatarCnpj(prestadorTO.getCpf_cnpj());
                } else if (CPFCNPJHelper.validaCPF(prestadorTO.getCpf_cnpj())) {
                    cpfCnpj = CPFCNPJHelper.formatarCpf(prestadorTO.getCpf_cnpj());
                }
                txtMessage.setText(cpfCnpj);
                break;
            case CONSELHO:
                txtTitle.setText(context.getResources().getString(R.string.conselho_regional));

                String conselho;
                String conselhoRegional = prestadorTO.getNumero_conselho_regional();

                if (conselhoRegional != null && StringHelper.isNotBlank(conselhoRegional)) {
                    // Spaces are removed from the number, and then the council acronym, the number
                    // and the UF are joined with " - ".
                    conselhoRegional = conselhoRegional.replace(" ", "");

                    conselho = StringHelper.mergeSeparator(" - ",
                            prestadorTO.getSigla_conselho_regional(), conselhoRegional,
                            prestadorTO.getUf_conselho_regional());
                } else {
                    conselho = context.getResources().getString(R.string.nao_informado);
                }

                txtMessage.setText(conselho);
                break;
            case ATENDIMENTO:
                txtTitle.setText(context.getResources().getString(R.string.atendimento_24_horas_));
                // The value is a string resource id, so the setText(int) overload applies. When it
                // is null, the "not informed" text is shown.
                Integer dsAtendimento24Horas = prestadorTO.getDsAtendimento24Horas();
                if (dsAtendimento24Horas != null)
                    txtMessage.setText(dsAtendimento24Horas);
                else
                    txtMessage.setText(R.string.nao_informado);
                break;
            case ACESSIBILIDADE:
                txtTitle.setText(context.getResources().getString(R.string.acessibilidade));
                Integer dsAcessibilidade = prestadorTO.getDsAcessibilidade();
                if (dsAcessibilidade != null) {
                    txtMessage.setText(dsAcessibilidade);
                    // When accessibility details exist, a tap hint is added to the resource text
                    // and the row opens the details in a dialog; without details, the row shows
                    // only the resource text.
                    if (prestadorTO.getDetalhe_acessibilidade() != null && StringHelper.isNotBlank(prestadorTO.getDetalhe_acessibilidade())) {
                        txtMessage.setText(context.getString(dsAcessibilidade) + " - " + context.getString(R.string.toque_para_ler_detalhes));
                        view.setClickable(true);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new AlertDialog.Builder(context)
                                        .setTitle(R.string.acessibilidade)
                                        .setMessage(prestadorTO.getDetalhe_acessibilidade())
                                        .setPositiveButton(R.string.ok, null)
                                        .show();
                            }
                        });
                    }
                } else {
                    txtMessage.setText(R.string.nao_informado);
                }
                break;
            case OBSERVACAO:
                txtTitle.setText(context.getResources().getString(R.string.observacoes));
                if (prestadorTO.getObservacoes() != null && StringHelper.isNotBlank(prestadorTO.getObservacoes())) {
                    // The observations are not shown inline: the row shows a tap hint, and the
                    // dialog shows the full text.
                    txtMessage.setText(R.string.toque_para_ler);
                    view.setClickable(true);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.observacoes)
                                    .setMessage(prestadorTO.getObservacoes())
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        }
                    });
                } else {
                    txtMessage.setText(R.string.nenhuma_observacao);
                }
                break;
            case TIPO_ESTABELECIMENTO:
                txtTitle.setText(context.getResources().getString(R.string.tipo_estabelecimento));
                // coalesce receives the "not informed" text as the alternative to the
                // establishment type.
                txtMessage.setText(StringHelper.coalesce(prestadorTO.getTipo_estabelecimento(), context.getResources().getString(R.string.nao_informado)));
                break;
            case TIPO_PRESTADOR:
                txtTitle.setText(context.getResources().getString(R.string.tipo_de_prestador));
                txtMessage.setText(StringHelper.coalesce(prestadorTO.getTipo_prestador(), context.getResources().getString(R.string.nao_informado)));
                break;
            case RESPONSAVEL:
                txtTitle.setText(context.getResources().getString(R.string.responsavel_tecnico));
                txtMessage.setText(StringHelper.coalesce(prestadorTO.getNome_responsavel_tecnico(), context.getResources().getString(R.string.nao_informado)));
                break;
            // The constructor adds only codes that have a case above, so this branch is not
            // reached with the current list.
            default:
                break;
        }

        return view;
    }

}
