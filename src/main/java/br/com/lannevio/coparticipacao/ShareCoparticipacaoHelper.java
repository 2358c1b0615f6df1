/*
 * Turns a CoparticipacaoTO into a plain-text statement and hands it to the system share chooser.
 * share builds the subject from the period start date and the tab number, and takes the body from
 * getTexto. getTexto walks the beneficiaries of the first competence only, writes one line per
 * usage and adds up the service and copayment totals. onDestroy holds nothing to release.
 */
package br.com.lannevio.coparticipacao;

import android.app.Activity;
import android.content.Intent;

import br.com.lannevio.util.LocationHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.bradebex.cassi.R;

import java.text.NumberFormat;

/**
 * Compartilha o extrato do período como texto (Intent.ACTION_SEND): cada utilização por
 * beneficiário e os totais.
 */
public class ShareCoparticipacaoHelper {

    private final Activity activity;
    private final CoparticipacaoTO coparticipacaoTO;
    // aba de origem (2 = utilização), vai no assunto
    private final int aba;

    public ShareCoparticipacaoHelper(Activity activity, CoparticipacaoTO coparticipacaoTO, int aba) {
        this.activity = activity;
        this.coparticipacaoTO = coparticipacaoTO;
        this.aba = aba;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject string takes two format arguments: the start date as stored ("yyyy-MM-dd")
        // and the tab number.
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.extrato_utilizacao_assunto, coparticipacaoTO.getDataInicial(), aba));
        intent.putExtra(Intent.EXTRA_TEXT, getTexto());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.compartilhar)));
    }

    /** Uma linha por utilização, agrupadas por beneficiário, e o total de serviço e de coparticipação. */
    String getTexto() {
        NumberFormat moeda = NumberFormat.getCurrencyInstance(LocationHelper.LOCALE_BRASIL);
        StringBuilder texto = new StringBuilder();
        double total = 0;
        double totalCoparticipacao = 0;
        // Only competencias.get(0) is read and later competences are ignored. With no competence
        // or no beneficiaries, the text holds just the two total lines, both at zero.
        if (coparticipacaoTO.getCompetencias() != null && !coparticipacaoTO.getCompetencias().isEmpty()
                && coparticipacaoTO.getCompetencias().get(0).getBeneficiarios() != null) {
            for (CoparticipacaoTO.Beneficiario beneficiario : coparticipacaoTO.getCompetencias().get(0).getBeneficiarios()) {
                texto.append(beneficiario.getNome()).append('\n');
                // A beneficiary with no usages still gets its name line and is then skipped.
                if (beneficiario.getUtilizacoes() == null) {
                    continue;
                }
                for (CoparticipacaoTO.Coparticipacao uso : beneficiario.getUtilizacoes()) {
                    // A missing amount counts as zero. For example, a valor of 150.0 with no
                    // participation adds 150.0 to total and 0.0 to totalCoparticipacao.
                    double valor = StringHelper.coalesce(uso.getValor(), 0.0);
                    double parte = StringHelper.coalesce(uso.getValorParticipacaoFinanceira(), 0.0);
                    total += valor;
                    totalCoparticipacao += parte;
                    texto.append(uso.getData()).append(" - ").append(uso.getTipoServico()).append(" - ")
                            .append(uso.getDescricao()).append(": ").append(moeda.format(valor))
                            .append(" (").append(moeda.format(parte)).append(")\n");
                }
            }
        }
        texto.append(activity.getString(R.string.total_em_servico_)).append(' ').append(moeda.format(total)).append('\n');
        texto.append(activity.getString(R.string.total_coparticipacao_)).append(' ').append(moeda.format(totalCoparticipacao));
        return texto.toString();
    }

    public void onDestroy() {
        // nada a liberar: o texto vai no próprio Intent
    }
}
