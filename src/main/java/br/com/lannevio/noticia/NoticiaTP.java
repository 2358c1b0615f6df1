/*
 * Maps each news post type to a label icon, a description string and the numeric code the server
 * uses, with lookup by code.
 */
package br.com.lannevio.noticia;

import com.bradebex.cassi.R;

public enum NoticiaTP {
    /**
     * PADRAO has -1 instead of an icon resource, so callers must check getResImage before using
     * it. The codes are 1, 2, 4 and 5.
     */
    PADRAO(-1, R.string.noticia, 1), GALERIA_FOTOS(R.drawable.icon_label_image, R.string.galeria_de_imagens, 2), PODCAST(R.drawable.icon_label_audio, R.string.audio, 4), VIDEOCAST(R.drawable.icon_label_video, R.string.video, 5);

    private final int resImage;
    private final int resDescription;
    private final int codigo;

    NoticiaTP(int resImage, int resDescription, int codigo) {
        this.resImage = resImage;
        this.resDescription = resDescription;
        this.codigo = codigo;
    }

    /**
     * Linear scan over the four constants. An unknown code, such as 3, returns null.
     */
    public static NoticiaTP getByCodigo(int codigo) {
        for (NoticiaTP noticiaTP : NoticiaTP.values()) {
            if (noticiaTP.codigo == codigo) {
                return noticiaTP;
            }
        }
        return null;
    }

    public int getResImage() {
        return resImage;
    }

    public int getCodigo() {
        return codigo;
    }

    public int getResDescription() {
        return resDescription;
    }
}
