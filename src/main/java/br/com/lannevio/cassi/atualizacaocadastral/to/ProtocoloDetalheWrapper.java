/*
 * Holds the detail of one protocol as read from JSON by Jackson, including its grouped values, and
 * turns the numeric status into Android resource ids for display. Unknown JSON keys are skipped.
 * The instance and static status methods share one mapping, in which status 0, status 2 and any
 * other value each get their own text and color.
 */
package br.com.lannevio.cassi.atualizacaocadastral.to;

import br.com.lannevio.util.DateDeserializer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.bradebex.cassi.R;

import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProtocoloDetalheWrapper {


    @JsonProperty("id_operadora")
    private String idOperadora;

    @JsonProperty("id_aplicacao")
    private String idAplicacao;

    @JsonProperty("protocolo")
    private String protocolo;

    @JsonProperty("status")
    private Integer status;

    @JsonProperty("matricula")
    private String matricula;

    @JsonProperty("matricula_titular")
    private String matriculaTitular;

    @JsonProperty("tipo")
    private String tipo;

    @JsonProperty("nome")
    private String nome;

    /**
     * Filled from the JSON array under "valores"; it stays null when the key is absent.
     */
    @JsonProperty("valores")
    private List<ProtocoloGrupoTO> listProtocoloGrupoTO;

    @JsonProperty("observacao")
    private String observacao;

    /**
     * Has no JsonProperty, so it binds under the property name data, and the custom deserializer
     * turns the JSON value into a Date.
     */
    @JsonDeserialize(using = DateDeserializer.class)
    private Date data;

    public String getIdOperadora() {
        return idOperadora;
    }

    public void setIdOperadora(String idOperadora) {
        this.idOperadora = idOperadora;
    }

    public String getIdAplicacao() {
        return idAplicacao;
    }

    public void setIdAplicacao(String idAplicacao) {
        this.idAplicacao = idAplicacao;
    }

    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMatricula() {
        return matricula;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public String getMatriculaTitular() {
        return matriculaTitular;
    }

    public void setMatriculaTitular(String matriculaTitular) {
        this.matriculaTitular = matriculaTitular;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public List<ProtocoloGrupoTO> getListProtocoloGrupoTO() {
        return listProtocoloGrupoTO;
    }

    public void setListProtocoloGrupoTO(List<ProtocoloGrupoTO> listProtocoloGrupoTO) {
        this.listProtocoloGrupoTO = listProtocoloGrupoTO;
    }

    /**
     * Returns a string resource id, not text. It delegates to the static overload, which unboxes
     * status, so a null status throws NullPointerException.
     */
    public int getStatusAsString(){
        return this.getStatusAsString(this.status);
    }

    /**
     * Picks a color resource id: 0 gives segunda_via_cor1, 2 gives reembolso_cor2, and anything
     * else, such as 1 or 5, gives reembolso_cor3. Switching on the Integer unboxes it, so status
     * must be set first.
     */
    public int getColor() {
        switch (status){
            case 0:
                return R.color.segunda_via_cor1;
            case 2:
                return R.color.reembolso_cor2;
            default:
                return R.color.reembolso_cor3;
        }

    }

    /**
     * Maps a status code to a string resource id: 0 to segunda_via_solicitado, 2 to
     * status_recusado, and every other value to status_aprovado.
     */
    public static int getStatusAsString(int status){
        switch (status){
            case 0:
                return R.string.segunda_via_solicitado;
            case 2:
                return R.string.status_recusado;
            default:
                return R.string.status_aprovado;
        }

    }
}
