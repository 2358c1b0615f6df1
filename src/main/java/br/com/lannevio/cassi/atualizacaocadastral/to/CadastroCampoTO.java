/*
 * Describes one form field received as JSON: label, size, type, default value, help text, options,
 * a validation pattern and its message, and conditional-requirement rules. Unknown JSON keys are
 * ignored. Besides the parsed data it can hold a View, so the field definition and a widget for it
 * travel together in one object.
 */
package br.com.lannevio.cassi.atualizacaocadastral.to;

import android.view.View;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CadastroCampoTO {
    @JsonProperty("id_campo")
    private String id;
    private String label;
    private String tamanho;
    @JsonProperty("valor_esperado")
    private String valorEsperado;
    @JsonProperty("texto_ajuda")
    private String textoAjuda;
    private String nome;
    private String classe;
    private String tipo;
    @JsonProperty("valor_padrao")
    private String valorPadrao;
    @JsonProperty("ref_beneficiario")
    private String refBeneficiario;
    /**
     * These are primitive booleans, so a missing key leaves them false.
     */
    private boolean obrigatorio;
    private boolean editavel;
    @JsonProperty("opcoes")
    private List<CadastroOpcaoTO> opcoes;
    /**
     * Boxed and with no setter; it stays null when the JSON has no max_itens, so callers must
     * check it before unboxing.
     */
    @JsonProperty("max_itens")
    private Integer maxItens;
    @JsonProperty("obrigatoriedade_condicional")
    private List<CampoObrigatorioTO> camposOrigatorios;
    @JsonProperty("validacao_regex")
    private String regex;
    @JsonProperty("validacao_msg")
    private String mensagemRegex;
    @JsonProperty("ref_nao_editavel")
    private Boolean bloqueiaEdicaoSePreviamentePreenchido;

    /**
     * Excluded from JSON in both directions; it only holds whatever View is passed to setLayout.
     */
    @JsonIgnore
    private View layout;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTamanho() {
        return tamanho;
    }

    public void setTamanho(String tamanho) {
        this.tamanho = tamanho;
    }

    public String getValorEsperado() {
        return valorEsperado;
    }

    public void setValorEsperado(String valorEsperado) {
        this.valorEsperado = valorEsperado;
    }

    public String getTextoAjuda() {
        return textoAjuda;
    }

    public void setTextoAjuda(String textoAjuda) {
        this.textoAjuda = textoAjuda;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getClasse() {
        return classe;
    }

    public void setClasse(String classe) {
        this.classe = classe;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getValorPadrao() {
        return valorPadrao;
    }

    public void setValorPadrao(String valorPadrao) {
        this.valorPadrao = valorPadrao;
    }

    public String getRefBeneficiario() {
        return refBeneficiario;
    }

    public void setRefBeneficiario(String refBeneficiario) {
        this.refBeneficiario = refBeneficiario;
    }

    public boolean getObrigatorio() {
        return obrigatorio;
    }

    public void setObrigatorio(boolean obrigatorio) {
        this.obrigatorio = obrigatorio;
    }

    public boolean getEditavel() {
        return editavel;
    }

    public void setEditavel(boolean editavel) {
        this.editavel = editavel;
    }

    public List<CadastroOpcaoTO> getOpcoes() {
        return opcoes;
    }

    public void setOpcoes(List<CadastroOpcaoTO> opcoes) {
        this.opcoes = opcoes;
    }

    public void setLayout(View layout) {
        this.layout = layout;
    }

    public Integer getMaxItens() {
        return maxItens;
    }

    public View getLayout() {
        return layout;
    }

    public List<CampoObrigatorioTO> getCamposOrigatorios() {
        return camposOrigatorios;
    }

    public void setCamposOrigatorios(List<CampoObrigatorioTO> camposOrigatorios) {
        this.camposOrigatorios = camposOrigatorios;
    }

    public String getMensagemRegex() {
        return mensagemRegex;
    }

    public void setMensagemRegex(String mensagemRegex) {
        this.mensagemRegex = mensagemRegex;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    /**
     * Returns true only when the JSON sent true. Null and false both give false, so an absent key
     * never causes an unboxing error.
     */
    public boolean bloqueiaEdicaoSePrevisamentePreechido(){
        return bloqueiaEdicaoSePreviamentePreenchido!=null && bloqueiaEdicaoSePreviamentePreenchido;
    }

}
