/*
 * Lists the distance options. Each pairs a label resource and a guide label resource with a
 * numeric range, from ZERO with an empty label and range 0 up to CEM with 100.
 */
package br.com.lannevio.guia.regiao;

import com.bradebex.cassi.R;

public enum ItemDistancia {

    ZERO(R.string.vazio, R.string.vazio, 0),
    CINCO(R.string.proximo_posicao_atual, R.string.proximo_posicao_atual, 5),
    DEZ(R.string.proximo_posicao_atual, R.string.proximo_posicao_atual, 10),
    CEM(R.string.proximo_posicao_atual, R.string.proximo_posicao_atual, 100);

    private int label;
    private int labelGuia;
    private int faixa;

    ItemDistancia(int label, int labelGuia, int faixa) {
        this.label = label;
        this.labelGuia = labelGuia;
        this.faixa = faixa;
    }

    public int getLabel() {
        return label;
    }

    public int getLabelGuia() {return labelGuia;}
    public int getFaixa() {return faixa;}

    public static String param = "itemDistancia";

}
