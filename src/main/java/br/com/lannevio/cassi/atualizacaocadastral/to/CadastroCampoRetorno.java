/*
 * Holds the working state of one form field: the definition copied in by the form, the current
 * value, and the JustifiedEditText and TextInputLayout that show it. toString sends six of the
 * fields: id, name, label, classe, refBeneficiario and value. tipo, editable, mandatory,
 * campoIdGrupo, camposOrigatorios and the two views are not part of that JSON.
 */
package br.com.lannevio.cassi.atualizacaocadastral.to;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.textfield.TextInputLayout;
import com.uncopt.android.widget.text.justify.JustifiedEditText;

import java.util.List;

import br.com.lannevio.configuracao.ProcessoConfiguracao;

/**
 * State of one field of the form on screen: its definition, the current value and the views that
 * show it. Not a JSON class: toString() gives the JSON object that is sent for the field.
 */
public class CadastroCampoRetorno {
    private String id;
    private String name;
    private String label;
    private String tipo;
    private String classe;
    private String value;
    private boolean editable;
    private boolean mandatory;
    private String campoIdGrupo;
    private List<CampoObrigatorioTO> camposOrigatorios;
    /**
     * Has no getter, like label, so toString is the only way this value leaves the object.
     */
    private String refBeneficiario;
    /**
     * Holds live views, so this object belongs to one screen instance and should not be kept
     * beyond it.
     */
    private JustifiedEditText input;
    private TextInputLayout inputLayout;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getClasse() {
        return classe;
    }

    public void setClasse(String classe) {
        this.classe = classe;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public String getCampoIdGrupo() {
        return campoIdGrupo;
    }

    public void setCampoIdGrupo(String campoIdGrupo) {
        this.campoIdGrupo = campoIdGrupo;
    }

    public List<CampoObrigatorioTO> getCamposOrigatorios() {
        return camposOrigatorios;
    }

    public void setCamposOrigatorios(List<CampoObrigatorioTO> camposOrigatorios) {
        this.camposOrigatorios = camposOrigatorios;
    }

    public void setRefBeneficiario(String refBeneficiario) {
        this.refBeneficiario = refBeneficiario;
    }

    public JustifiedEditText getInput() {
        return input;
    }

    public void setInput(JustifiedEditText input) {
        this.input = input;
    }

    public TextInputLayout getInputLayout() {
        return inputLayout;
    }

    public void setInputLayout(TextInputLayout inputLayout) {
        this.inputLayout = inputLayout;
    }

    /**
     * The field as a JSON object with the keys of CadastroCampoTO, e.g.
     * {"id_campo":"7","nome":"atualizacao_cadastral_email","label":"E-mail","classe":"email",
     * "ref_beneficiario":"email","valor":"a@b.com"}. The form joins these into a JSON array.
     */
    @Override
    public String toString() {
        // ObjectNode.put with a null String writes a JSON null, so unset fields appear instead of
        // being dropped. For example, an unset value gives "valor":null.
        ObjectNode node = ProcessoConfiguracao.mapper.createObjectNode();
        node.put("id_campo", id);
        node.put("nome", name);
        node.put("label", label);
        node.put("classe", classe);
        node.put("ref_beneficiario", refBeneficiario);
        node.put("valor", value);
        // Jackson escapes the string values when writing the node, so quotes or line breaks in a
        // typed value still give valid JSON.
        return node.toString();
    }
}
