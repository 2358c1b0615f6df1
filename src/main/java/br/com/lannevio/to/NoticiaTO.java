package br.com.lannevio.to;

import br.com.lannevio.noticia.NoticiaTP;
import br.com.lannevio.to.noticia.Categoria;
import br.com.lannevio.to.noticia.GaleriaArquivo;
import br.com.tcsistemas.common.date.DataHelper;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A CMS post (get_post_lista, get_post_detalhes). data is "yyyy-MM-dd HH:mm:ss"; tipo is the
 * NoticiaTP code; arquivos are the files of a gallery, podcast or videocast.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NoticiaTO implements Serializable {

    private Integer id;
    private String titulo;
    private String conteudo;
    @JsonProperty("foto_principal_url")
    private String fotoPrincipalUrl;
    private String data;
    private int tipo = 1;
    private List<Categoria> categorias = new ArrayList<>();
    private List<GaleriaArquivo> arquivos = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getConteudo() {
        return conteudo;
    }

    public String getFotoPrincipalUrl() {
        return fotoPrincipalUrl;
    }

    public String getData() {
        return data;
    }

    /**
     * null when the post has no date or it is not in the CMS format.
     */
    @JsonIgnore
    public Date getDataAsDate() {
        try {
            return data == null ? null : DataHelper.parse(data, DataHelper.FormatoData.YYYYtcMMtcDDHHmmss);
        } catch (Exception e) {
            return null;
        }
    }

    public int getTipo() {
        return tipo;
    }

    /**
     * An unknown code counts as a plain news post.
     */
    @JsonIgnore
    public NoticiaTP getNoticiaTP() {
        NoticiaTP noticiaTP = NoticiaTP.getByCodigo(tipo);
        return noticiaTP != null ? noticiaTP : NoticiaTP.PADRAO;
    }

    public List<Categoria> getCategorias() {
        return categorias;
    }

    public List<GaleriaArquivo> getArquivos() {
        return arquivos;
    }
}
