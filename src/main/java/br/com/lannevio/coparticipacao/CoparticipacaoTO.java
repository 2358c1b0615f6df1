package br.com.lannevio.coparticipacao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Extrato de utilização do período pedido (data[0] de coparticipacao/listar): competências, cada
 * uma com os beneficiários da família e as utilizações de cada um. Vai às abas em
 * "coparticipacaoTOParam", por isso tudo é Serializable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CoparticipacaoTO implements Serializable {

    /** Início do período, "yyyy-MM-dd". */
    private String dataInicial;
    private String alerta;
    /** Total em serviço da competência; sem ele a tela soma as utilizações. */
    private Double valorCompetUtiliz;
    /** Total de coparticipação da família no período. */
    private Double valorServicoFamilia;
    private List<Competencia> competencias;

    public String getDataInicial() {
        return dataInicial;
    }

    public String getAlerta() {
        return alerta;
    }

    public Double getValorCompetUtiliz() {
        return valorCompetUtiliz;
    }

    public Double getValorServicoFamilia() {
        return valorServicoFamilia;
    }

    public List<Competencia> getCompetencias() {
        return competencias;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Competencia implements Serializable {

        private List<Beneficiario> beneficiarios;

        public List<Beneficiario> getBeneficiarios() {
            return beneficiarios;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Beneficiario implements Serializable {

        private String nome;
        private List<Coparticipacao> utilizacoes;

        public String getNome() {
            return nome;
        }

        public List<Coparticipacao> getUtilizacoes() {
            return utilizacoes;
        }
    }

    /** Uma utilização: data "yyyy-MM-dd", serviço, prestador, valor e a parte paga pelo beneficiário. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Coparticipacao implements Serializable {

        private String data;
        private String tipoServico;
        private String descricao;
        private String prestador;
        private Double valor;
        private Double valorParticipacaoFinanceira;

        public String getData() {
            return data;
        }

        public String getTipoServico() {
            return tipoServico;
        }

        public String getDescricao() {
            return descricao;
        }

        public String getPrestador() {
            return prestador;
        }

        public Double getValor() {
            return valor;
        }

        public Double getValorParticipacaoFinanceira() {
            return valorParticipacaoFinanceira;
        }
    }
}
