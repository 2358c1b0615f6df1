/*
 * Maps numeric contact codes, 1 to 9, to their label icon drawables and back.
 */
package br.com.lannevio.common;

import com.bradebex.cassi.R;

public enum IconeContatoTP {
    ATENDIMENTO_NACIONAL(R.drawable.icon_label_brazil, 1),
    CENTRAL_ATENDIMENTO(R.drawable.icon_label_calendar_check, 2),
    FALE_CONOSCO(R.drawable.icon_label_contact, 3),
    REALIZACAO_EXAMES(R.drawable.icon_label_exam, 4),
    HOSPITAIS(R.drawable.icon_label_hospital, 5),
    MANUAL_BENEFICIARIO(R.drawable.icon_label_manual, 7),
    PERTO_VOCE(R.drawable.icon_label_pin, 8),
    EMAIL(R.drawable.icon_label_email3, 6),
    SOBRE_PLANO(R.drawable.icon_label_info, 9);

    private final int rIdImagem;
    private final int codigo;

    /**
     * Matches on codigo, not position, so parse(6) returns EMAIL even though it is declared after
     * code 8; an unknown code such as 10 returns null.
     */
    public static IconeContatoTP parse(int codigo) {
        for (IconeContatoTP tp : values()) {
            if (tp.codigo == codigo) return tp;
        }
        return null;
    }

    IconeContatoTP(int rIdImagem, int codigo) {
        this.rIdImagem = rIdImagem;
        this.codigo = codigo;
    }

    public int getrIdImagem() {
        return rIdImagem;
    }

    public int getCodigo() {
        return codigo;
    }
}
