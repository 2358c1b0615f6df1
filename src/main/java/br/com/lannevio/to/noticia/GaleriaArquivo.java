/*
 * Holds one attached file as read by Jackson; JSON keys not declared here are ignored. Only
 * getters exist, so callers cannot change it, and downloaded stays false whenever the JSON leaves
 * it out.
 */
package br.com.lannevio.to.noticia;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * File attached to a post (gallery image, podcast audio, videocast video, document).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GaleriaArquivo implements Serializable {

    private String titulo;
    private String url;
    private String nomeOriginal;
    private boolean downloaded;

    public String getTitulo() {
        return titulo;
    }

    public String getUrl() {
        return url;
    }

    public String getNomeOriginal() {
        return nomeOriginal;
    }

    public boolean getDownloaded() {
        return downloaded;
    }
}
