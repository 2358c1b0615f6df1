/*
 * Uploads one user-chosen file to a URL given by the chat page. startUpload checks its inputs on
 * the calling thread and throws IllegalArgumentException with a user-facing message when the file
 * or the URL is missing. It then starts a background thread that builds a multipart POST from the
 * file, the chat token and the extra parameters, and sends it with OkHttp. The outcome is reported
 * only through a Toast posted back to the main thread.
 */
package br.com.lannevio.mosia;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import br.com.lannevio.util.LogHelper;

import com.bradebex.cassi.R;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Envia ao Mosia o arquivo escolhido no chat. uploadInfo é o JSON que a página do chat manda em
 * "capturararquivo://": {"url": endereço do envio, "params": {campos extras do formulário}}.
 * O arquivo vai num POST multipart (campo "file") com o token do chat em "token_chat".
 */
public class FileUploader {

    private static final String TAG = "FileUploader";

    private final Context context;
    private final Uri arquivo;
    private final String uploadInfo;
    private final String mosiaToken;

    public FileUploader(Context context, Uri arquivo, String uploadInfo, String mosiaToken) {
        // Only the application context is kept, so the upload thread holds no reference to the
        // calling activity.
        this.context = context.getApplicationContext();
        this.arquivo = arquivo;
        this.uploadInfo = uploadInfo;
        this.mosiaToken = mosiaToken;
    }

    /**
     * Valida os dados do envio (lança IllegalArgumentException com a mensagem para o usuário) e
     * envia em segundo plano; o resultado aparece num Toast.
     */
    public void startUpload() {
        if (arquivo == null) {
            throw new IllegalArgumentException(context.getString(R.string.upload_arquivo_falha));
        }
        final String url;
        final JSONObject params;
        try {
            JSONObject info = new JSONObject(uploadInfo);
            // A missing "url" key yields an empty string, which the check below rejects; "params"
            // is optional and may be null.
            url = info.optString("url", "");
            params = info.optJSONObject("params");
        } catch (JSONException e) {
            LogHelper.log(e);
            throw new IllegalArgumentException(context.getString(R.string.upload_arquivo_falha));
        }
        if (url.isEmpty()) {
            throw new IllegalArgumentException(context.getString(R.string.upload_arquivo_falha));
        }

        // The network call runs off the main thread, where Android forbids it; the thread is named
        // with TAG.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sucesso = envia(url, params);
                avisa(sucesso ? R.string.upload_arquivo_enviado : R.string.upload_arquivo_falha);
            }
        }, TAG).start();
    }

    private boolean envia(String url, JSONObject params) {
        ContentResolver resolver = context.getContentResolver();
        try {
            // The resolver's MIME type is used when known, and le reads the whole file into memory
            // before the part is built.
            String tipo = resolver.getType(arquivo);
            MultipartBody.Builder corpo = new MultipartBody.Builder().setType(MultipartBody.FORM);
            corpo.addFormDataPart("file", nomeArquivo(resolver),
                    RequestBody.create(MediaType.parse(tipo != null ? tipo : "application/octet-stream"), le(resolver)));
            if (mosiaToken != null) {
                corpo.addFormDataPart("token_chat", mosiaToken);
            }
            if (params != null) {
                // Each extra key becomes its own form field holding optString's text, so {"id": 5}
                // sends id=5.
                Iterator<String> chaves = params.keys();
                while (chaves.hasNext()) {
                    String chave = chaves.next();
                    corpo.addFormDataPart(chave, params.optString(chave));
                }
            }
            Request request = new Request.Builder().url(url).post(corpo.build()).build();
            // Try-with-resources closes the response. Any 2xx code counts as success, so 201 gives
            // the sent toast and 404 gives the failure toast.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                LogHelper.log(TAG, "upload " + url + " -> " + response.code());
                return response.isSuccessful();
            }
        } catch (IOException | RuntimeException e) {
            // Every I/O or runtime error, including a file that cannot be opened, ends as false
            // and so as the failure toast.
            LogHelper.log(e);
            return false;
        }
    }

    private byte[] le(ContentResolver resolver) throws IOException {
        try (InputStream in = resolver.openInputStream(arquivo)) {
            // openInputStream may return null; turning that into an IOException lets envia treat
            // it like any other read error.
            if (in == null) {
                throw new IOException("Arquivo não encontrado: " + arquivo);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = in.read(buffer)) != -1) {
                out.write(buffer, 0, lidos);
            }
            return out.toByteArray();
        }
    }

    /**
     * Nome de exibição do arquivo, ou o último trecho da URI.
     */
    private String nomeArquivo(ContentResolver resolver) {
        // Only the display name column is queried. A missing row, a null value or a failed query
        // falls back to the URI's last path segment: a last segment of "123" names the part "123",
        // and "arquivo" is used when there is no segment.
        try (Cursor cursor = resolver.query(arquivo, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            LogHelper.log(e);
        }
        String nome = arquivo.getLastPathSegment();
        return nome != null ? nome : "arquivo";
    }

    private void avisa(final int mensagem) {
        // A Toast needs a Looper thread, so the message is posted from the upload thread to the
        // main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, mensagem, Toast.LENGTH_LONG).show();
            }
        });
    }
}
