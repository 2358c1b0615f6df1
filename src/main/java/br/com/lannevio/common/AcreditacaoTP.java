/*
 * Maps each accreditation or qualification code to a drawable and a title string resource, and
 * turns a code string back into its constant by comparing the stored code, not the constant name.
 */
package br.com.lannevio.common;

import com.bradebex.cassi.R;

public enum AcreditacaoTP {

    A("A", R.drawable.acreditacao_a, R.string.programa_acreditacao),
    APALC("APALC", R.drawable.acreditacao_apalc, R.string.padrao_nacional_qualidade_palc),
    ADICQ("ADICQ", R.drawable.acreditacao_adicq, R.string.padrao_nacional_qualidade_dicq),
    AONA("AONA", R.drawable.acreditacao_aona, R.string.padrao_nacional_qualidade_ona),
    ACBA("ACBA", R.drawable.acreditacao_acba, R.string.padrao_nacional_qualidade_cba),
    AIQG("AIQG", R.drawable.acreditacao_aiqg, R.string.padrao_nacional_qualidade_iqg),
    N("N", R.drawable.acreditacao_n, R.string.comunicação_de_eventos_adversos),
    M("M", R.drawable.acreditacao_m, R.string.profissional_com_mestrado),
    P("P", R.drawable.acreditacao_p, R.string.profissional_com_especializacao),
    Q("Q", R.drawable.acreditacao_q, R.string.qualidade_monitorada),
    /**
     * The constant name differs from its code: parse("R") returns AC_R, and getCodigo on AC_R
     * gives "R".
     */
    AC_R("R", R.drawable.acreditacao_r, R.string.profissional_com_residencia),
    E("E", R.drawable.acreditacao_e, R.string.titulo_de_especialista),
    G("G", R.drawable.acreditacao_g, R.string.acreditacao_entidades_gestoras),
    I("I", R.drawable.acreditacao_i, R.string.iso_9001),
    D("D", R.drawable.acreditacao_d, R.string.profissional_com_doutorado);

    private final String nome;
    private final int rIdImagem;
    private final int rIdTitulo;

    /**
     * Scans values() in declaration order and returns the first constant whose code equals s
     * ignoring case, so "apalc" gives APALC; an unknown string or null gives null, since
     * equalsIgnoreCase(null) is false.
     */
    public static AcreditacaoTP parse(String s) {
        for (AcreditacaoTP tp : values()) {
            if (tp.nome.equalsIgnoreCase(s)) return tp;
        }
        return null;
    }

    /**
     * The second argument is the image resource id and is stored in rIdImagem.
     */
    AcreditacaoTP(String nome, int resDashImage, int rIdTitulo) {
        this.rIdImagem = resDashImage;
        this.nome = nome;
        this.rIdTitulo = rIdTitulo;
    }

    public String getCodigo() {
        return nome;
    }

    public int getrIdImagem() {
        return rIdImagem;
    }

    public int getrIdTitulo() {
        return rIdTitulo;
    }
}
