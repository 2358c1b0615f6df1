// Chamadas das notícias (CMS), dos termos LGPD e das funcionalidades web (token JWT, telemedicina, páginas) do servidor de substituição.
package servidor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Dados: noticias.json (posts do CMS) e noticias_categorias.json (suas categorias), lgpd.json (termos por plataforma e termos de
 * terceiros por operadora), paginas.json (segredo dos tokens, gatilho da telemedicina e as páginas
 * abertas no WebView) e usuarios.json (os beneficiários, por CPF e id interno). Os aceites dos
 * termos ficam guardados no servidor enquanto ele roda.
 */
class RotasConteudo {

    private static final String DATA = "yyyy-MM-dd HH:mm:ss";

    private final File pastaDados;
    private final Supplier<String> base;
    private final ObjectMapper mapper = new ObjectMapper();
    // aceites recebidos por confirmaTermo: versao, cpf, dataAceite
    private final List<ObjectNode> aceites = new ArrayList<>();

    RotasConteudo(File pastaDados, Supplier<String> base) {
        this.pastaDados = pastaDados;
        this.base = base;
    }

    // Registrado depois de RotasDashboard: a lista de noticias daqui (com categorias, tipos e arquivos) vale
    void registra(Map<String, ServidorStub.Rota> rotas) {
        rotas.put("GET /servicos/cms/get_filtros", this::filtros);
        rotas.put("GET /servicos/cms/get_post_lista", this::posts);
        rotas.put("GET /servicos/cms/get_post_detalhes", this::post);
        rotas.put("GET /servicos/lgpd/retornaUltimaTermoValido", p -> ok(ultimoTermo(p)));
        rotas.put("POST /servicos/lgpd/confirmaTermo", this::confirma);
        rotas.put("GET /servicos/lgpd/getVerificaAceite", p -> ok(aceite(ultimoTermo(p), null)));
        rotas.put("GET /servicos/lgpd/pdf", this::linkPdf);
        rotas.put("GET /servicos/lgpd/termo.pdf", this::pdf);
        rotas.put("GET /servicos/lgpd/termosTerceiros", this::terceiros);
        rotas.put("GET /servicos/lgpd/terceiros", this::paginaTerceiros);
        rotas.put("GET /servicos/hub/jwt", this::jwt);
        rotas.put("POST /servicos/telemedicina/sessao", this::telemedicina);
        for (String pagina : new String[]{"eleicoes/", "telemedicina", "saude-na-linha", "bem-cassi", "planos", "visao"}) {
            rotas.put("GET /paginas/" + pagina, p -> pagina(pagina.replace("/", ""), p));
        }
    }

    // ---- CMS ----

    // get_filtros?cod_operadora&post_tipo_id: {"categorias": [...]} da operadora (noticias_categorias.json)
    private ServidorStub.Resposta filtros(Map<String, String> p) throws IOException {
        ObjectNode corpo = mapper.createObjectNode();
        ArrayNode categorias = corpo.putArray("categorias");
        for (JsonNode categoria : ler("noticias_categorias.json")) {
            if (categoria.path("id_operadora").asText().equals(p.get("cod_operadora"))) {
                categorias.add(categoria);
            }
        }
        return new ServidorStub.Resposta(200, corpo);
    }

    // get_post_lista?cod_operadora&post_tipo_id&offset&num_itens&categoria[i]: posts mais novos primeiro
    private ServidorStub.Resposta posts(Map<String, String> p) throws IOException {
        List<String> categorias = new ArrayList<>();
        for (int i = 0; p.containsKey("categoria[" + i + "]"); i++) {
            categorias.add(p.get("categoria[" + i + "]"));
        }
        List<JsonNode> encontrados = new ArrayList<>();
        for (JsonNode post : ler("noticias.json")) {
            if (post.path("id_operadora").asText().equals(p.get("cod_operadora"))
                    && post.path("post_tipo_id").asText().equals(p.getOrDefault("post_tipo_id", "1"))
                    && (categorias.isEmpty() || temCategoria(post, categorias))) {
                encontrados.add(post);
            }
        }
        encontrados.sort((a, b) -> b.path("data").asText().compareTo(a.path("data").asText()));
        int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
        int quantidade = Integer.parseInt(p.getOrDefault("num_itens", "10"));
        ArrayNode pagina = mapper.createArrayNode();
        for (int i = offset; i < Math.min(encontrados.size(), offset + quantidade); i++) {
            pagina.add(comCategorias(encontrados.get(i)));
        }
        return new ServidorStub.Resposta(200, pagina);
    }

    private static boolean temCategoria(JsonNode post, List<String> categorias) {
        for (JsonNode categoria : post.path("categorias")) {
            if (categorias.contains(categoria.asText())) {
                return true;
            }
        }
        return false;
    }

    // O post como o CMS o entrega: cada categoria como {"idCategoria"}
    private JsonNode comCategorias(JsonNode post) {
        ObjectNode copia = post.deepCopy();
        ArrayNode categorias = copia.putArray("categorias");
        for (JsonNode categoria : post.path("categorias")) {
            categorias.addObject().put("idCategoria", categoria.asInt());
        }
        return copia;
    }

    // get_post_detalhes?post_id&cod_operadora: o post, ou 404
    private ServidorStub.Resposta post(Map<String, String> p) throws IOException {
        for (JsonNode post : ler("noticias.json")) {
            if (post.path("id").asText().equals(p.get("post_id"))
                    && post.path("id_operadora").asText().equals(p.get("cod_operadora"))) {
                return new ServidorStub.Resposta(200, comCategorias(post));
            }
        }
        return ServidorStub.erro(404, "Post nao encontrado: " + p.get("post_id"));
    }

    // ---- LGPD ----

    // Termo mais recente da plataforma ja em vigor (dataAtualizacao ate agora); null se nao houver
    private JsonNode ultimoTermo(Map<String, String> p) throws IOException {
        String agora = agora();
        JsonNode ultimo = null;
        for (JsonNode termo : ler("lgpd.json").path("termos")) {
            String data = termo.path("dataAtualizacao").asText();
            if (termo.path("id_plataforma").asText().equals(p.get("id_plataforma")) && data.compareTo(agora) <= 0
                    && (ultimo == null || data.compareTo(ultimo.path("dataAtualizacao").asText()) > 0)) {
                ultimo = termo;
            }
        }
        return ultimo;
    }

    // confirmaTermo (id_plataforma, id_termo_uso, email, nome, telefones): guarda o aceite do beneficiario
    private ServidorStub.Resposta confirma(Map<String, String> p) throws IOException {
        JsonNode termo = ultimoTermo(p);
        if (termo == null || !termo.path("versao").asText().equals(p.get("id_termo_uso"))) {
            return critica("Versão dos termos inválida: " + p.get("id_termo_uso"));
        }
        JsonNode beneficiario = beneficiario("EMAIL", p.get("email"));
        if (beneficiario == null || !beneficiario.path("NOME").asText().equals(p.get("nome"))) {
            return critica("Beneficiário não encontrado.");
        }
        ObjectNode aceite = mapper.createObjectNode();
        aceite.put("versao", termo.path("versao").asText());
        aceite.put("cpf", beneficiario.path("CPF").asText());
        aceite.put("dataAceite", agora());
        synchronized (aceites) {
            aceites.add(aceite);
        }
        return ok(aceite(termo, aceite.get("cpf").asText()));
    }

    // {aceito, dataAceite} do termo (de um CPF, ou de qualquer um quando cpf e null); null sem termo
    private ObjectNode aceite(JsonNode termo, String cpf) {
        if (termo == null) {
            return null;
        }
        ObjectNode situacao = mapper.createObjectNode();
        situacao.put("aceito", false);
        synchronized (aceites) {
            for (ObjectNode aceite : aceites) {
                if (aceite.get("versao").asText().equals(termo.path("versao").asText())
                        && (cpf == null || aceite.get("cpf").asText().equals(cpf))) {
                    situacao.put("aceito", true);
                    situacao.set("dataAceite", aceite.get("dataAceite"));
                }
            }
        }
        return situacao;
    }

    // pdf?id_plataforma: {"status", "data": [{"url"}]} com o endereco do PDF do termo em vigor
    private ServidorStub.Resposta linkPdf(Map<String, String> p) throws IOException {
        JsonNode termo = ultimoTermo(p);
        if (termo == null) {
            return critica("Não há termos para a plataforma.");
        }
        return ok(mapper.createArrayNode().add(mapper.createObjectNode().put("url", base.get() + "servicos/lgpd/termo.pdf?id_plataforma="
                + p.get("id_plataforma") + "&versao=" + termo.path("versao").asText())));
    }

    // termo.pdf?id_plataforma&versao: o texto do termo num PDF de uma pagina
    private ServidorStub.Resposta pdf(Map<String, String> p) throws IOException {
        JsonNode termo = ultimoTermo(p);
        if (termo == null || !termo.path("versao").asText().equals(p.get("versao"))) {
            return ServidorStub.erro(404, "Termo nao encontrado");
        }
        List<String> linhas = new ArrayList<>();
        linhas.add("Termos de uso - versao " + p.get("versao"));
        for (String campo : new String[]{"termoOperadora", "termoMobile"}) {
            String texto = termo.path(campo).asText().replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim();
            for (int i = 0; i < texto.length(); i += 90) {
                linhas.add(texto.substring(i, Math.min(texto.length(), i + 90)));
            }
        }
        ServidorStub.Resposta resposta = new ServidorStub.Resposta(200, null);
        resposta.tipo = "application/pdf";
        resposta.bytes = Pdf.umaPagina(linhas);
        return resposta;
    }

    // termosTerceiros?id_operadora&login: consentimentos de terceiros da operadora ainda pendentes e a pagina que os lista
    private ServidorStub.Resposta terceiros(Map<String, String> p) throws IOException {
        if (beneficiario("CPF", p.get("login")) == null) {
            return critica("Beneficiário não encontrado.");
        }
        ObjectNode data = mapper.createObjectNode();
        data.put("consentimentosPendentes", pendentes(p).size());
        data.put("url", base.get() + "servicos/lgpd/terceiros?id_operadora=" + p.get("id_operadora") + "&login=" + p.get("login"));
        return ok(data);
    }

    // terceiros?id_operadora&login: pagina com os termos de terceiros pendentes do beneficiario
    private ServidorStub.Resposta paginaTerceiros(Map<String, String> p) throws IOException {
        JsonNode beneficiario = beneficiario("CPF", p.get("login"));
        if (beneficiario == null) {
            return html(401, "Acesso negado", "Beneficiário não encontrado.");
        }
        return html(200, "Termos de terceiros", "Olá, " + beneficiario.path("NOME").asText()
                + ". Consentimentos pendentes:<br>" + String.join("<br>", pendentes(p)));
    }

    // nomes dos termos de terceiros da operadora (lgpd.json)
    private List<String> pendentes(Map<String, String> p) throws IOException {
        List<String> nomes = new ArrayList<>();
        for (JsonNode termo : ler("lgpd.json").path("terceiros")) {
            if (termo.path("id_operadora").asText().equals(p.get("id_operadora"))) {
                nomes.add(termo.path("nome").asText());
            }
        }
        return nomes;
    }

    // ---- funcionalidades web ----

    // hub jwt?cpf: {"jwt"} assinado para o beneficiario
    private ServidorStub.Resposta jwt(Map<String, String> p) throws IOException {
        JsonNode beneficiario = beneficiario("CPF", p.get("cpf"));
        if (beneficiario == null) {
            return critica("CPF não encontrado.");
        }
        ObjectNode data = mapper.createObjectNode();
        data.put("jwt", assina(beneficiario.path("CPF").asText(), beneficiario.path("NOME").asText()));
        return ok(data);
    }

    // telemedicina (x_id_sistema_interno, mshash): {"url_base", "trigger_param"} com a sessao do beneficiario
    private ServidorStub.Resposta telemedicina(Map<String, String> p) throws IOException {
        JsonNode beneficiario = beneficiario("ID_SISTEMA_INTERNO", p.get("x_id_sistema_interno"));
        if (beneficiario == null) {
            return critica("Beneficiário não encontrado.");
        }
        ObjectNode data = mapper.createObjectNode();
        data.put("url_base", base.get() + "paginas/telemedicina?token="
                + assina(beneficiario.path("CPF").asText(), beneficiario.path("NOME").asText()));
        data.put("trigger_param", ler("paginas.json").path("gatilho_telemedicina").asText());
        return ok(data);
    }

    // Pagina de paginas.json; "acesso" diz como o token a identifica: "jwt", "interno" (id interno em base64) ou nenhum
    private ServidorStub.Resposta pagina(String nome, Map<String, String> p) throws IOException {
        JsonNode pagina = ler("paginas.json").path("paginas").path(nome);
        String saudacao = "";
        String acesso = pagina.path("acesso").asText();
        String token = p.getOrDefault("token", "");
        if (!acesso.isEmpty()) {
            JsonNode beneficiario = null;
            try {
                beneficiario = acesso.equals("jwt") ? beneficiario("CPF", verifica(token))
                        : beneficiario("ID_SISTEMA_INTERNO", new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                // token mal formado: acesso negado abaixo
            }
            if (beneficiario == null) {
                return html(401, "Acesso negado", "Token inválido ou expirado.");
            }
            saudacao = "Olá, " + beneficiario.path("NOME").asText() + ". ";
        }
        return html(200, pagina.path("titulo").asText(), saudacao + pagina.path("texto").asText());
    }

    private ServidorStub.Resposta html(int codigo, String titulo, String texto) {
        ServidorStub.Resposta resposta = new ServidorStub.Resposta(codigo, null);
        resposta.tipo = "text/html; charset=utf-8";
        resposta.bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + titulo + "</title></head><body><h1>"
                + titulo + "</h1><p>" + texto + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        return resposta;
    }

    // JWT HS256 com o segredo de paginas.json: sub (CPF), nome, exp
    private String assina(String cpf, String nome) throws IOException {
        JsonNode config = ler("paginas.json");
        ObjectNode payload = mapper.createObjectNode();
        payload.put("sub", cpf);
        payload.put("nome", nome);
        payload.put("exp", System.currentTimeMillis() / 1000 + config.path("validade_jwt_segundos").asLong(3600));
        String corpo = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "." + b64(mapper.writeValueAsBytes(payload));
        return corpo + "." + b64(hmac(config.path("segredo_jwt").asText(), corpo));
    }

    // CPF (sub) de um JWT com assinatura valida e dentro da validade; null se nao for
    private String verifica(String jwt) throws IOException {
        String[] partes = jwt.split("\\.");
        if (partes.length != 3 || !b64(hmac(ler("paginas.json").path("segredo_jwt").asText(), partes[0] + "." + partes[1])).equals(partes[2])) {
            return null;
        }
        JsonNode payload = mapper.readTree(Base64.getUrlDecoder().decode(partes[1]));
        return payload.path("exp").asLong() < System.currentTimeMillis() / 1000 ? null : payload.path("sub").asText();
    }

    private static byte[] hmac(String segredo, String texto) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(segredo.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(texto.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    // ---- comum ----

    // Beneficiario de usuarios.json com o campo igual ao valor; null se nao houver
    private JsonNode beneficiario(String campo, String valor) throws IOException {
        if (valor == null || valor.isEmpty()) {
            return null;
        }
        for (JsonNode conta : ler("usuarios.json")) {
            for (JsonNode beneficiario : conta.path("retorno").path("beneficiarios")) {
                if (beneficiario.path(campo).asText().equals(valor)) {
                    return beneficiario;
                }
            }
        }
        return null;
    }

    private ServidorStub.Resposta ok(JsonNode data) {
        return data == null ? critica("Dados não encontrados.") : ServidorStub.ok(data);
    }

    private static ServidorStub.Resposta critica(String mensagem) {
        return ServidorStub.critica(null, mensagem);
    }

    private static String agora() {
        return new SimpleDateFormat(DATA).format(new Date());
    }

    // O arquivo com {{base}} trocado pelo endereco deste servidor
    private JsonNode ler(String arquivo) throws IOException {
        File f = new File(pastaDados, arquivo);
        return f.exists() ? mapper.readTree(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)
                .replace("{{base}}", base.get())) : mapper.createObjectNode();
    }

    /** PDF minimo: uma pagina A4 com linhas de texto em Helvetica (WinAnsi). */
    static class Pdf {

        static byte[] umaPagina(List<String> linhas) {
            StringBuilder conteudo = new StringBuilder("BT /F1 10 Tf 40 800 Td 13 TL\n");
            for (String linha : linhas) {
                conteudo.append('(').append(linha.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
            }
            conteudo.append("ET");
            byte[] texto = conteudo.toString().getBytes(StandardCharsets.ISO_8859_1);
            String[] objetos = {
                    "<< /Type /Catalog /Pages 2 0 R >>",
                    "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                    "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                    "<< /Length " + texto.length + " >>\nstream\n" + new String(texto, StandardCharsets.ISO_8859_1) + "\nendstream",
                    "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
            List<Integer> posicoes = new ArrayList<>();
            for (int i = 0; i < objetos.length; i++) {
                posicoes.add(pdf.length());
                pdf.append(i + 1).append(" 0 obj\n").append(objetos[i]).append("\nendobj\n");
            }
            int xref = pdf.length();
            pdf.append("xref\n0 ").append(objetos.length + 1).append("\n0000000000 65535 f \n");
            for (int posicao : posicoes) {
                pdf.append(String.format("%010d 00000 n \n", posicao));
            }
            pdf.append("trailer\n<< /Size ").append(objetos.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
            return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
        }
    }
}
