/*
 * Holds one boleto as Jackson parses it from the list reply, and travels between screens as a
 * Serializable under PARAM. Unknown JSON fields are ignored, and several fields are bound to JSON
 * names that differ from their Java names. Status is an int code that BoletoHelper reads, and
 * optional server text in situacaoDesc overrides its description. getFormaPagamentoList is the
 * only getter that changes state: it creates its list on first use.
 */
package br.com.lannevio.boleto;

import br.com.lannevio.util.DateDeserializer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ignoreUnknown lets the reply carry fields this class does not declare without failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BoletoTO implements Serializable {

    /**
     * Bundle key used by ListBoletoFragment when it passes this object to the detail screen.
     */
    public static final String PARAM = "boletoTOParam";

    private String idBoleto;
    /**
     * Dates go through DateDeserializer instead of Jackson's default date handling.
     */
    @JsonDeserialize(using = DateDeserializer.class)
    private Date dataVencimento;
    @JsonProperty("nmCedente")
    private String nmCedente;
    @JsonProperty("linhaDigitavel")
    private String linhaDigitavel;
    private String getlinhaDigitavel;

    @JsonProperty("descricao")
    private String descricao;
    /**
     * JSON "observacao" lands in observacaoBoleto, which getObservacaoBoleto exposes.
     */
    @JsonProperty("observacao")
    private String observacaoBoleto;

    @JsonProperty("codigoBoleto")
    private String codigoBoleto;
    @JsonProperty("formaPagamento")
    private String formaPagamento;
    @JsonProperty("tipoFormaPagamento")
    private List<FormaPagamentoTO> formaPagamentoList;


    @JsonProperty("idFilial")
    private int idFilial;
    /**
     * Status code compared against BoletoHelper.PENDENTE, PAGA and VENCIDO.
     */
    private int situacao;
    /**
     * When non-null, BoletoHelper.getDescricao returns this text instead of a resource string.
     */
    private String situacaoDesc;
    private int imprime2via;
    /**
     * Formatted as currency in ListBoletoAdapter.
     */
    private float valor;
    @JsonProperty("informacoes")
    private List<InformacaoBoletoTO> informacoes;

    @JsonProperty("atualizacao")
    private AtualizacaoBoletoTO atualizacaoBoletoTO;

    @JsonProperty("propriedadesRegistroBoleto")
    private String propriedadesRegistroBoleto;

    /**
     * JSON "exibirBotaoRegistrar" lands here and is read through isBoletoRegistrado.
     */
    @JsonProperty("exibirBotaoRegistrar")
    private boolean boletoRegistrado;
    @JsonProperty("solicitaConfirmacaoBoleto")
    private boolean solicitaConfirmacaoBoleto;
    @JsonProperty("textoConfirmacao")
    private String textoConfirmacao;
    private String origemPagamento;

    public String getGetlinhaDigitavel() {
        return getlinhaDigitavel;
    }

    public void setGetlinhaDigitavel(String getlinhaDigitavel) {
        this.getlinhaDigitavel = getlinhaDigitavel;
    }

    public String getOrigemPagamento() {
        return origemPagamento;
    }

    public void setOrigemPagamento(String origemPagamento) {
        this.origemPagamento = origemPagamento;
    }

    public boolean getSolicitaConfirmacaoBoleto() {
        return solicitaConfirmacaoBoleto;
    }

    public String getTextoConfirmacao() {
        return textoConfirmacao;
    }

    /**
     * Any positive value counts as true: 1 or 2 give true, while 0 or a negative value gives
     * false.
     */
    public boolean getImprime2viaAsBoolean() {
        return this.imprime2via > 0;
    }

    public int getImprime2via() {
        return this.imprime2via;
    }

    /**
     * @return Recupera ID do boleto.
     */
    public String getIdBoleto() {
        return idBoleto;
    }

    /**
     * @return Recupera a Data de Vencimento do Boleto.
     */
    public Date getDtVencimento() {
        return dataVencimento;
    }

    /**
     * @return Recupera o ID da Situação do Boleto.
     */
    public int getSituacao() {
        return situacao;
    }

    public void setSituacao(int situacao) {
        this.situacao = situacao;
    }

    public float getValor() {
        return valor;
    }

    public void setValor(float valor) {
        this.valor = valor;
    }

    /**
     * @return Recupera o nome do cedente.
     */
    public String getNmCedente() {
        return nmCedente;
    }

    /**
     * @return Linha digitável do código de barras.
     */
    public String getLinhaDigitavel() {
        return linhaDigitavel;
    }

    public String getSituacaoDescricao() {
        return situacaoDesc;
    }

    public String getFormaPagamento() {
        return formaPagamento;
    }

    public void setFormaPagamento(String formaPagamento) {
        this.formaPagamento = formaPagamento;
    }

    public String getCodigoBoleto() {
        return codigoBoleto;
    }

    public void setCodigoBoleto(String codigoBoleto) {
        this.codigoBoleto = codigoBoleto;
    }

    public List<InformacaoBoletoTO> getInformacoes() {
        return informacoes;
    }

    public AtualizacaoBoletoTO getAtualizacaoBoletoTO() {
        return atualizacaoBoletoTO;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Never returns null. A missing list is replaced by an empty ArrayList stored in the field, so
     * later calls return that same list instance.
     */
    public List<FormaPagamentoTO> getFormaPagamentoList() {
        if (formaPagamentoList == null) {
            formaPagamentoList = new ArrayList<>();
        }
        return formaPagamentoList;
    }

    public boolean isBoletoRegistrado() {
        return boletoRegistrado;
    }

    public int getIdFilial() {
        return idFilial;
    }

    public String getPropriedadesRegistroBoleto() {
        return propriedadesRegistroBoleto;
    }

    public String getObservacaoBoleto() {
        return observacaoBoleto;
    }
}
