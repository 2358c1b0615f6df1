/*
 * Maps a file name or URL to an attachment icon by its ending. getExtensaoByName lowercases the
 * input and checks the constants in declaration order. It returns the first constant with a suffix
 * that matches, and OTHER when none does.
 */
package br.com.lannevio.noticia;

import com.bradebex.cassi.R;

import java.util.Locale;

public enum ExtensaoAnexoTP {

    AUDIO(R.drawable.icon_label_file_audio, ".mp3"), VIDEO(R.drawable.icon_label_file_video, ".mp4"),
    PPT(R.drawable.icon_label_file_ppt, ".odt", ".ppt", ".pptx", ".csv"), PDF(R.drawable.icon_label_file_pdf, ".pdf"),
    /**
     * Declared with no suffixes, so it gets an empty array and is only reached as the fallback.
     */
    OTHER(R.drawable.icon_label_file_other);

    private final int resImage;
    private final String[] extensions;

    private ExtensaoAnexoTP(int resImage, String... extensions) {
        this.resImage = resImage;
        this.extensions = extensions;
    }

    public static ExtensaoAnexoTP getExtensaoByName(String extension) {
        // A null argument throws NullPointerException here. Matching uses endsWith, so "Aula.MP3"
        // gives AUDIO but "doc.pdf?v=1" gives OTHER.
        extension = extension.toLowerCase(Locale.getDefault());
        for (ExtensaoAnexoTP extensaoAnexoTP : values()) {
            if (extensaoAnexoTP.extensions != null) {
                for (String extensao : extensaoAnexoTP.extensions) {
                    if (extension.endsWith(extensao)) {
                        return extensaoAnexoTP;
                    }
                }
            }
        }

        return ExtensaoAnexoTP.OTHER;
    }

    public int getResImage() {
        return resImage;
    }
}
