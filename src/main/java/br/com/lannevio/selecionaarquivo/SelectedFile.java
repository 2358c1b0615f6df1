/*
 * Wraps a picked Uri and the Context used to read it through the ContentResolver. getNome derives
 * a display name and copiarParaCache copies the bytes to a File under the cache folder "upload".
 * Both methods read only uri and context, so they can be called in any order and more than once.
 */
package br.com.lannevio.selecionaarquivo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Arquivo escolhido na câmera, na galeria ou no seletor de documentos, lido pelo ContentResolver.
 */
public class SelectedFile {

    private final Uri uri;
    private final Context context;

    public SelectedFile(Uri uri, Context context) {
        this.uri = uri;
        this.context = context;
    }

    /**
     * Nome de exibição do provedor; sem ele, o último segmento da uri.
     */
    public String getNome() {
        String nome = null;
        if (uri != null && "content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        nome = cursor.getString(0);
                    }
                } finally {
                    // Closing in finally releases the cursor even if moving or reading it throws.
                    cursor.close();
                }
            }
        }
        if (nome == null && uri != null) {
            nome = uri.getLastPathSegment();
        }
        // "arquivo" is returned when the uri is null or neither the provider nor the path gave a
        // name.
        return nome != null ? nome : "arquivo";
    }

    /**
     * Copia o conteúdo para a pasta de cache do app (o TransferUtility envia a partir de um File).
     */
    public File copiarParaCache(String nomeArquivo) throws IOException {
        if (uri == null) {
            throw new IOException("Nenhum arquivo selecionado");
        }
        File pasta = new File(context.getCacheDir(), "upload");
        // mkdirs returns false both on failure and when another call created the folder first, so
        // the failure is only reported when the folder still does not exist.
        if (!pasta.exists() && !pasta.mkdirs()) {
            throw new IOException("Não foi possível criar " + pasta);
        }
        // FileOutputStream truncates an existing file, so copying twice with the same name
        // replaces the earlier copy.
        File destino = new File(pasta, nomeArquivo);

        InputStream in = context.getContentResolver().openInputStream(uri);
        // openInputStream can return null instead of throwing, so that case is turned into an
        // IOException too.
        if (in == null) {
            throw new IOException("Não foi possível abrir " + uri);
        }
        try {
            OutputStream out = new FileOutputStream(destino);
            try {
                // Copies in 8 KB chunks until read returns -1; the nested finally blocks close the
                // output before the input.
                byte[] buffer = new byte[8192];
                int lidos;
                while ((lidos = in.read(buffer)) != -1) {
                    out.write(buffer, 0, lidos);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return destino;
    }
}
