package br.com.lannevio.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Requisicoes HTTP sincronas (chamadas de dentro de doInBackground). GET envia os parametros na
 * query string; POST os envia como formulario (application/x-www-form-urlencoded). Devolve o corpo
 * de qualquer resposta 2xx; outro codigo lanca HttpStatusException.
 */
public class RequestHelper {

    private static final int TIMEOUT = 30000;

    /**
     * Duracao minima de uma requisicao para fakeDelay, em milissegundos.
     */
    private static final long DURACAO_MINIMA = 1000;

    private boolean logParams = true;

    /**
     * O contexto nao e usado pela conexao; fica no construtor como os chamadores o passam.
     */
    public RequestHelper(Context context) {
    }

    /**
     * Desliga o registro dos parametros no log (por exemplo quando levam senha).
     */
    public void setLogParams(boolean logParams) {
        this.logParams = logParams;
    }

    public String get(String tag, String url, Map<String, ?> params) throws IOException {
        String query = montaQuery(params);
        String urlCompleta = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        log(tag, "GET " + url, query);

        HttpURLConnection conexao = abreConexao(urlCompleta);
        conexao.setRequestMethod("GET");
        return leResposta(tag, conexao);
    }

    /**
     * GET para a operadora informada: acrescenta id_operadora quando os parametros nao o trazem.
     */
    public String get(String tag, String url, Map<String, ?> params, String idOperadora) throws IOException {
        Map<String, Object> parametros = new LinkedHashMap<>();
        if (params != null) {
            parametros.putAll(params);
        }
        if (!parametros.containsKey("id_operadora")) {
            parametros.put("id_operadora", idOperadora);
        }
        return get(tag, url, parametros);
    }

    public String post(String tag, String url, Map<String, ?> params) throws IOException {
        String corpo = montaQuery(params);
        log(tag, "POST " + url, corpo);

        HttpURLConnection conexao = abreConexao(url);
        conexao.setRequestMethod("POST");
        conexao.setDoOutput(true);
        conexao.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        conexao.setFixedLengthStreamingMode(bytes.length);
        try (OutputStream out = conexao.getOutputStream()) {
            out.write(bytes);
        } catch (IOException e) {
            conexao.disconnect();
            throw e;
        }
        return leResposta(tag, conexao);
    }

    /**
     * Espera ate completar a duracao minima desde o inicio, para a tela de carregando nao piscar.
     */
    public static void fakeDelay(Date inicio) {
        if (inicio == null) {
            return;
        }
        long restante = DURACAO_MINIMA - (System.currentTimeMillis() - inicio.getTime());
        if (restante > 0) {
            try {
                Thread.sleep(restante);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static HttpURLConnection abreConexao(String url) throws IOException {
        HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
        conexao.setConnectTimeout(TIMEOUT);
        conexao.setReadTimeout(TIMEOUT);
        conexao.setUseCaches(false);
        return conexao;
    }

    private String leResposta(String tag, HttpURLConnection conexao) throws IOException {
        try {
            int codigo = conexao.getResponseCode();
            if (codigo < 200 || codigo > 299) {
                InputStream erro = conexao.getErrorStream();
                String corpoErro = erro != null ? le(erro) : "";
                log(tag, "HTTP " + codigo, corpoErro);
                throw new HttpStatusException(codigo, conexao.getURL().toString());
            }
            InputStream in = conexao.getInputStream();
            return in != null ? le(in) : "";
        } finally {
            conexao.disconnect();
        }
    }

    private static String le(InputStream in) throws IOException {
        try (InputStream entrada = in) {
            ByteArrayOutputStream saida = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = entrada.read(buffer)) != -1) {
                saida.write(buffer, 0, lidos);
            }
            return new String(saida.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Parametros codificados em UTF-8; valores nulos ficam de fora.
     */
    private static String montaQuery(Map<String, ?> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private void log(String tag, String mensagem, String parametros) {
        LogHelper.log(tag != null ? tag : "RequestHelper", logParams ? mensagem + " " + parametros : mensagem);
    }

    /**
     * Resposta HTTP fora da faixa 2xx; guarda o codigo para quem precisa dele.
     */
    public static class HttpStatusException extends IOException {

        private final int codigo;

        public HttpStatusException(int codigo, String url) {
            super("HTTP " + codigo + " " + url);
            this.codigo = codigo;
        }

        public int getCodigo() {
            return codigo;
        }
    }
}
