/*
 * Fills the boleto detail layout from two serializable arguments and wires a button that copies
 * the payment line. The boleto is required, but the payment form may be absent, and then its text
 * view keeps the layout's own state. The issuer and footer rows are shown only when they have
 * content. The code and copy pair is hidden when no payment line exists.
 */
package br.com.lannevio.boleto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.ClipboardHelper;
import br.com.lannevio.util.LocationHelper;
import br.com.tcsistemas.common.date.DataHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

import java.text.DecimalFormat;

/**
 * Destino detalhe_boleto_fragment: o boleto recebido em BoletoTO.PARAM (da lista ou do cartão de
 * faturas do dashboard), o emissor escolhido (ListBoletoFragment.TAG_TIPO_FORMA_PAGAMENTO, quando
 * houver) e o botão que copia a linha digitável.
 */
public class DetalheBoletoFragment extends FragmentExtended {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ly_detalhe_boleto, container, false);
        // Every line below reads the boleto under BoletoTO.PARAM without a null check, while the
        // payment form may be null.
        BoletoTO boleto = (BoletoTO) requireArguments().getSerializable(BoletoTO.PARAM);
        FormaPagamentoTO formaPagamento = (FormaPagamentoTO) requireArguments().getSerializable(ListBoletoFragment.TAG_TIPO_FORMA_PAGAMENTO);

        AQuery query = new AQuery(view);
        query.id(R.id.textview_titulo).text(StringHelper.coalesce(boleto.getDescricao(), boleto.getNmCedente()));
        // A missing due date shows "-" instead of passing null to the formatter.
        query.id(R.id.textview_vencimento).text(boleto.getDtVencimento() != null ? DataHelper.format(boleto.getDtVencimento()) : "-");
        // The value is formatted as currency with the Brazilian locale constant.
        query.id(R.id.textview_valor).text(DecimalFormat.getCurrencyInstance(LocationHelper.LOCALE_BRASIL).format(boleto.getValor()));
        // Status text and colour both come from BoletoHelper; the colour is a resource id resolved
        // through ContextCompat.
        query.id(R.id.textview_situacao).text(BoletoHelper.getDescricao(getContext(), boleto))
                .textColor(ContextCompat.getColor(requireContext(), BoletoHelper.getCorStatus(boleto.getSituacao())));
        if (formaPagamento != null) {
            query.id(R.id.textview_descricao).visible().text(getString(R.string.boleto_emissor, formaPagamento.getDescricao()));
        }
        if (StringHelper.isNotBlank(boleto.getObservacaoBoleto())) {
            query.id(R.id.textview_rodape).visible().text(boleto.getObservacaoBoleto());
        }

        // A linha digitável vem em "linhaDigitavel" na lista e em "getlinhaDigitavel" no dashboard
        String linha = StringHelper.coalesce(boleto.getLinhaDigitavel(), boleto.getGetlinhaDigitavel());
        if (StringHelper.isBlank(linha)) {
            query.id(R.id.textview_codigo).gone();
            query.id(R.id.button_copiar).gone();
        } else {
            query.id(R.id.textview_codigo).text(linha);
            // linha is never reassigned, which is what lets the click lambda capture it.
            query.id(R.id.button_copiar).clicked(v -> {
                // The copied text passes through StringHelper.removeNaoNumerico, so it can differ
                // from what textview_codigo shows.
                ClipboardHelper.copy(requireContext(), getString(R.string.boleto_codigo_barras), StringHelper.removeNaoNumerico(linha));
                toastResource(R.string.boleto_codigo_copiado);
            });
        }
        return view;
    }
}
