package br.com.lannevio.to;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Postagem do CMS (get_post_lista); a data vem como "yyyy-MM-dd HH:mm:ss".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NoticiaTO implements Serializable {

    @JsonProperty("id")
    private Integer id;
    @JsonProperty("titulo")
    private String titulo;
    @JsonProperty("data")
    private String data;
    @JsonProperty("foto_principal_url")
    private String fotoPrincipalUrl;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getFotoPrincipalUrl() {
        return fotoPrincipalUrl;
    }

    /**
     * A data da postagem, ou null quando falta ou não se lê.
     */
    @JsonIgnore
    public Date getDataAsDate() {
        try {
            return data == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(data);
        } catch (ParseException e) {
            return null;
        }
    }
}
