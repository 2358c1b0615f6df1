/*
 * Holds one virtual card layout as a Jackson-bound bean: each private field is filled from the
 * JSON key named in its @JsonProperty, unknown keys are skipped, and the setters let code fill or
 * change values outside parsing. Every field is a String or an int, so default Java serialization
 * of the whole object works without extra handling.
 */
package br.com.lannevio.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Layout da carteirinha virtual. O login informa nickname, contrato e ordem; o serviço de layout
 * ("listar") devolve, por nickname, o HTML, as imagens e as cores. Passado em "CarteirinhaTOParam".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarteirinhaLayoutTO implements Serializable {

    @JsonProperty("nickname")
    private String nickname;

    @JsonProperty("contrato")
    private String contrato;

    /**
     * A primitive int: if the key is missing, the field stays 0 instead of null, so a missing
     * order cannot be told apart from an explicit 0.
     */
    @JsonProperty("ordem")
    private int ordem;

    /**
     * The color is kept as the raw string from the service; nothing here parses or checks it.
     */
    @JsonProperty("corBackground")
    private String corBackground;

    /**
     * The front and back HTML are stored exactly as received; this class neither renders nor
     * validates them.
     */
    @JsonProperty("htmlFrente")
    private String htmlFrente;

    @JsonProperty("htmlVerso")
    private String htmlVerso;

    /**
     * Image values are plain strings as received; this class does not resolve or load them.
     */
    @JsonProperty("imagemFrente")
    private String imagemFrente;

    @JsonProperty("imagemVerso")
    private String imagemVerso;

    @JsonProperty("imagemMiniatura")
    private String imagemMiniatura;

    @JsonProperty("nomeOperadora")
    private String nomeOperadora;

    @JsonProperty("nomePlano")
    private String nomePlano;

    public String getNickname() {
        return nickname;
    }

    /**
     * The setters sit beside the Jackson binding so the same object can also be filled by hand,
     * field by field.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContrato() {
        return contrato;
    }

    public void setContrato(String contrato) {
        this.contrato = contrato;
    }

    public int getOrdem() {
        return ordem;
    }

    public void setOrdem(int ordem) {
        this.ordem = ordem;
    }

    public String getCorBackground() {
        return corBackground;
    }

    public void setCorBackground(String corBackground) {
        this.corBackground = corBackground;
    }

    public String getHtmlFrente() {
        return htmlFrente;
    }

    public void setHtmlFrente(String htmlFrente) {
        this.htmlFrente = htmlFrente;
    }

    public String getHtmlVerso() {
        return htmlVerso;
    }

    public void setHtmlVerso(String htmlVerso) {
        this.htmlVerso = htmlVerso;
    }

    public String getImagemFrente() {
        return imagemFrente;
    }

    public void setImagemFrente(String imagemFrente) {
        this.imagemFrente = imagemFrente;
    }

    public String getImagemVerso() {
        return imagemVerso;
    }

    public void setImagemVerso(String imagemVerso) {
        this.imagemVerso = imagemVerso;
    }

    public String getImagemMiniatura() {
        return imagemMiniatura;
    }

    public void setImagemMiniatura(String imagemMiniatura) {
        this.imagemMiniatura = imagemMiniatura;
    }

    public String getNomeOperadora() {
        return nomeOperadora;
    }

    public void setNomeOperadora(String nomeOperadora) {
        this.nomeOperadora = nomeOperadora;
    }

    public String getNomePlano() {
        return nomePlano;
    }

    public void setNomePlano(String nomePlano) {
        this.nomePlano = nomePlano;
    }
}
