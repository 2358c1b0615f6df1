/*
 * Flattens one usage and the beneficiary who made it into a single row, so a list can show the
 * name next to the usage's date, service, description, provider and amounts. Each getter delegates
 * to one of the two held objects, so both must be non-null or the getters throw
 * NullPointerException.
 */
package br.com.lannevio.coparticipacao;

/**
 * Uma linha do extrato: a utilização junto com o beneficiário que a fez.
 */
public class CoparticipacaoListaTO {

    private final CoparticipacaoTO.Beneficiario beneficiario;
    private final CoparticipacaoTO.Coparticipacao utilizacao;

    public CoparticipacaoListaTO(CoparticipacaoTO.Beneficiario beneficiario, CoparticipacaoTO.Coparticipacao utilizacao) {
        this.beneficiario = beneficiario;
        this.utilizacao = utilizacao;
    }

    public String getNomeBeneficiario() {
        return beneficiario.getNome();
    }

    public String getData() {
        return utilizacao.getData();
    }

    public String getTipoServico() {
        return utilizacao.getTipoServico();
    }

    public String getDescricao() {
        return utilizacao.getDescricao();
    }

    public String getPrestador() {
        return utilizacao.getPrestador();
    }

    public Double getValor() {
        return utilizacao.getValor();
    }

    public Double getValorParticipacaoFinanceira() {
        return utilizacao.getValorParticipacaoFinanceira();
    }
}
