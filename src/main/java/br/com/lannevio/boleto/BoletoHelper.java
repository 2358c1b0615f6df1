/*
 * Maps a boleto's status code (PENDENTE, PAGA or VENCIDO) to display text and a color resource;
 * ListBoletoAdapter uses both to style each row's status.
 */
package br.com.lannevio.boleto;

import android.content.Context;

import androidx.annotation.IntDef;

import com.bradebex.cassi.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BoletoHelper {

    public final static int PENDENTE = 1;
    public final static int PAGA = 2;
    public final static int VENCIDO = 3;


    /**
     * Server-supplied text from getSituacaoDescricao takes precedence when non-null. Otherwise the
     * code picks a string resource, and any other code returns an empty string, since the switch
     * has no default.
     */
    public static String getDescricao(Context context, BoletoTO boletoTO) {
        if (boletoTO.getSituacaoDescricao() != null) {
            return boletoTO.getSituacaoDescricao();
        }
        String descricao = "";
        switch (boletoTO.getSituacao()) {
            case PAGA:
                descricao = context.getString(R.string.boleto_pago);
                break;
            case VENCIDO:
                descricao = context.getString(R.string.boleto_vencido);
                break;
            case PENDENTE:
                descricao = context.getString(R.string.boleto_pendente);
                break;
        }
        return descricao;
    }

    /**
     * Unknown codes fall back to the pending color. For example, 0 returns
     * R.color.boleto_pendente.
     */
    public static int getCorStatus(@BoletoST int codigoStatus) {
        switch (codigoStatus) {
            case PENDENTE:
                return R.color.boleto_pendente;
            case VENCIDO:
                return R.color.boleto_vencido;
            case PAGA:
                return R.color.boleto_pago;
            default:
                return R.color.boleto_pendente;
        }
    }

    /**
     * Source-only IntDef, so lint flags any value other than the three constants passed to
     * getCorStatus; nothing is kept at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {PENDENTE, PAGA, VENCIDO})
    public @interface BoletoST {
    }

}
