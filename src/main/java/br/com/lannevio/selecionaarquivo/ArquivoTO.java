package br.com.lannevio.selecionaarquivo;

import java.io.Serializable;

/**
 * A file picked on SendActivity. It travels in an ArrayList inside the config and in the result
 * extra, which is why it is Serializable.
 */
public class ArquivoTO implements Serializable {

    /**
     * Name (key) under which the file was uploaded to the bucket; the form sends it as the field's
     * value.
     */
    private String nomeEnviado;
    /**
     * True once the upload has ended; SendActivity only returns when every file is finished.
     */
    private boolean finished;

    public String getNomeEnviado() {
        return nomeEnviado;
    }

    public void setNomeEnviado(String nomeEnviado) {
        this.nomeEnviado = nomeEnviado;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
