// Substitui o servico de autorizacoes da operadora (func_34_url): lista, detalhe, contestacao e seu comprovante.
package servidor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Autorizacoes de autorizacoes.json (uma por item, com o ID_SISTEMA_INTERNO do titular em
 * titularresponsavel, os eventos da guia principal em guiaPrincipal e os das guias anexas em
 * detalheAnexos):
 * <ul>
 * <li>GET listarAutorizacoes?titularresponsavel=&amp;datainiciosolicitacao=&amp;datafimsolicitacao= (yyyy-MM-dd,
 * opcionais): as autorizacoes da familia com dataAutorizacao no periodo;</li>
 * <li>GET autorizacao?handleautorizacao=: a autorizacao; GET listarDetalhes?handleautorizacao=: a guia principal
 * e os eventos das anexas, com a quantidade ja contestada;</li>
 * <li>GET aviso: a pagina do aviso de LGPD mostrada antes da contestacao (extra_url_param1);</li>
 * <li>POST contestar (multipart): confere CPF, e-mail e eventos, guarda a contestacao (em memoria) e devolve o
 * protocolo e o endereco do comprovante em PDF (GET comprovante?protocolo=).</li>
 * </ul>
 */
class RotasAutorizacao {

    /**
     * Prefix that tratar strips with substring(RAIZ.length()), so
     * "/servicos/autorizacao/listarDetalhes" yields the service name "listarDetalhes"; without its
     * leading slash it also becomes the path part of pdf_url.
     */
    private static final String RAIZ = "/servicos/autorizacao/";
    /**
     * Format of dataAutorizacao in the data file; the period parameters of listarAutorizacoes are
     * instead parsed as ISO yyyy-MM-dd by LocalDate.parse.
     */
    private static final DateTimeFormatter BR = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /**
     * Folder read again on every lookup, so edits to autorizacoes.json are seen by the next
     * request.
     */
    private final File pastaDados;
    /**
     * Asked for the base address only when a contestation is answered; pdf_url appends
     * "servicos/autorizacao/comprovante?protocolo=" to it directly, adding no slash.
     */
    private final Supplier<String> base;
    private final ObjectMapper mapper = new ObjectMapper();
    // handleEventoSolicitado -> quantidade contestada; protocolo -> contestacao
    private final Map<String, Integer> contestados = new HashMap<>();
    /**
     * Both maps live only in this object; contestados feeds restante and eventos, so later
     * listarDetalhes calls show earlier contestations, and the size of contestacoes numbers the
     * next protocol.
     */
    private final Map<String, ObjectNode> contestacoes = new LinkedHashMap<>();

    RotasAutorizacao(File pastaDados, Supplier<String> base) {
        this.pastaDados = pastaDados;
        this.base = base;
    }

    /**
     * A single context for the prefix: every path under RAIZ reaches tratar, which dispatches on
     * the rest of the path.
     */
    void registrar(HttpServer servidor) {
        servidor.createContext(RAIZ, this::tratar);
    }

    /**
     * Synchronized so requests run one at a time over the two HashMaps and the protocol count. Any
     * RuntimeException, including IOException wrapped by autorizacao and bad numbers or dates,
     * becomes status false with a criticas message, still answered with 200; branches that write
     * their own answer return early.
     */
    private synchronized void tratar(HttpExchange troca) throws IOException {
        // Safe because the context only delivers paths starting with RAIZ; an empty remainder
        // falls to the default 404.
        String caminho = troca.getRequestURI().getPath().substring(RAIZ.length());
        // Absent parameters come back as null from this map.
        Map<String, String> p = query(troca.getRequestURI().getRawQuery());
        ObjectNode corpo = mapper.createObjectNode();
        try {
            switch (caminho) {
                case "listarAutorizacoes":
                    ArrayNode lista = mapper.createArrayNode();
                    for (JsonNode a : ler()) {
                        // A malformed dataAutorizacao throws DateTimeParseException, so the whole
                        // listing fails as "Pedido inválido".
                        LocalDate data = LocalDate.parse(a.path("dataAutorizacao").asText(), BR);
                        // The titular must match exactly, and a missing titularresponsavel matches
                        // nothing; both bounds are inclusive, so an authorization on 15/03 is
                        // listed when start and end are both that day.
                        if (a.path("titularresponsavel").asText().equals(p.get("titularresponsavel"))
                                && (vazio(p.get("datainiciosolicitacao")) || !data.isBefore(LocalDate.parse(p.get("datainiciosolicitacao"))))
                                && (vazio(p.get("datafimsolicitacao")) || !data.isAfter(LocalDate.parse(p.get("datafimsolicitacao"))))) {
                            lista.add(resumo(a));
                        }
                    }
                    // An empty family or period still answers status true with an empty data
                    // array.
                    corpo.put("status", true).set("data", lista);
                    break;
                case "autorizacao":
                    JsonNode a = autorizacao(p.get("handleautorizacao"));
                    // data is always a one-element array: the summary, or JSON null when the
                    // handle is unknown.
                    corpo.put("status", a != null).putArray("data").add(a == null ? mapper.nullNode() : resumo(a));
                    if (a == null) {
                        critica(corpo, "Autorização não encontrada.");
                    }
                    break;
                case "listarDetalhes":
                    // Reuses the variable declared in the previous case, since all cases share one
                    // switch scope.
                    a = autorizacao(p.get("handleautorizacao"));
                    if (a == null) {
                        critica(corpo.put("status", false), "Autorização não encontrada.");
                        break;
                    }
                    // Answer shape: data.guiaPrincipal as an event array and data.anexos as
                    // objects holding handleAnexo and eventos.
                    ObjectNode detalhe = corpo.put("status", true).putObject("data");
                    detalhe.set("guiaPrincipal", eventos(a.path("guiaPrincipal")));
                    ArrayNode anexos = detalhe.putArray("anexos");
                    for (JsonNode anexo : a.path("detalheAnexos")) {
                        anexos.addObject().put("handleAnexo", anexo.path("handleAnexo").asText()).set("eventos", eventos(anexo.path("eventos")));
                    }
                    break;
                case "contestar":
                    contestar(multipart(troca), corpo);
                    break;
                case "aviso":
                    // Answered as HTML, not JSON, so it returns before the common JSON reply.
                    responder(troca, 200, "text/html; charset=utf-8", ("<html><body><p>Os dados informados na contestação são tratados"
                            + " conforme a Lei Geral de Proteção de Dados (LGPD), só para analisar o pedido.</p></body></html>").getBytes(StandardCharsets.UTF_8));
                    return;
                case "comprovante":
                    // Only protocols issued by contestar in this object are found; any other
                    // answers status false as JSON.
                    ObjectNode c = contestacoes.get(p.get("protocolo"));
                    if (c != null) {
                        responder(troca, 200, "application/pdf", pdf(c));
                        return;
                    }
                    critica(corpo.put("status", false), "Protocolo não encontrado.");
                    break;
                default:
                    // The only failure answered with 404; all others reply 200 with status false.
                    responder(troca, 404, "application/json", mapper.writeValueAsBytes(critica(corpo.put("status", false), "Servico nao encontrado: " + caminho)));
                    return;
            }
        } catch (RuntimeException e) {
            critica(corpo.put("status", false), "Pedido inválido: " + e.getMessage());
        }
        // Common exit for every JSON answer.
        responder(troca, 200, "application/json", mapper.writeValueAsBytes(corpo));
    }

    // POST contestar: cpf_beneficiario e email_participante validos, numero_guia e autorizacao_id da mesma
    // autorizacao e eventos[i][...] que podem ser contestados, na quantidade que ainda resta
    private void contestar(Map<String, String> f, ObjectNode corpo) {
        // Checks run in order and the first failure wins: authorization found with
        // numeroGuiaSolicitacao equal to numero_guia, then CPF, then e-mail (a missing e-mail is
        // tested as "" and fails).
        JsonNode a = autorizacao(f.get("autorizacao_id"));
        String erro = a == null || !a.path("numeroGuiaSolicitacao").asText().equals(f.get("numero_guia")) ? "Autorização não encontrada."
                : !cpfValido(f.get("cpf_beneficiario")) ? "CPF inválido."
                : !EMAIL.matcher(f.getOrDefault("email_participante", "")).matches() ? "E-mail inválido." : null;
        // Every event handle of the main guide and of the attachments, so a field may name an
        // event from any guide; a handle repeated across guides keeps the last event put.
        Map<String, JsonNode> podem = new HashMap<>();
        if (a != null) {
            a.path("guiaPrincipal").forEach(e -> podem.put(e.path("handleEventoSolicitado").asText(), e));
            a.path("detalheAnexos").forEach(x -> x.path("eventos").forEach(e -> podem.put(e.path("handleEventoSolicitado").asText(), e)));
        }
        ObjectNode contestacao = mapper.createObjectNode();
        ArrayNode eventos = contestacao.putArray("eventos");
        // Matches keys such as "eventos[0][handleEventoSolicitado]"; the other fields of that
        // event share the prefix "eventos[0]".
        Pattern campo = Pattern.compile("eventos\\[(\\d+)]\\[handleEventoSolicitado]");
        // Fields are visited in body order; once erro is set, every later field is skipped, so
        // only the first problem is reported.
        for (Map.Entry<String, String> e : f.entrySet()) {
            Matcher m = campo.matcher(e.getKey());
            if (erro == null && m.matches()) {
                String i = "eventos[" + m.group(1) + "]";
                JsonNode evento = podem.get(e.getValue());
                // A missing quantity becomes 0 and is refused below; a non-numeric one throws
                // NumberFormatException, which tratar reports as "Pedido inválido".
                int quantidade = Integer.parseInt(f.getOrDefault(i + "[quantidade]", "0"));
                // restante counts only contestations already stored: with quantidadeAutorizada 3
                // and 1 contested, 2 is accepted and 3 refused.
                if (evento == null || !evento.path("podeContestar").asBoolean()
                        || quantidade < 1 || quantidade > restante(evento)) {
                    erro = "Evento não pode ser contestado nessa quantidade: " + f.get(i + "[descricao]");
                } else if (vazio(f.get(i + "[justificativaContestacao]"))) {
                    erro = "Informe a justificativa de " + f.get(i + "[descricao]");
                } else {
                    eventos.addObject().put("handleeventosolicitado", e.getValue()).put("quantidadecontestada", String.valueOf(quantidade))
                            .put("codigoretorno", "0").put("mensagemretorno", "Contestação registrada")
                            .put("descricao", f.get(i + "[descricao]")).put("justificativa", f.get(i + "[justificativaContestacao]"));
                }
            }
        }
        // Forms carrying no event field at all reach this point without an error.
        if (erro == null && eventos.isEmpty()) {
            erro = "Selecione pelo menos um evento.";
        }
        // On refusal nothing is stored and no counts change; data is an empty array.
        if (erro != null) {
            critica(corpo.put("status", false), erro).putArray("data");
            return;
        }
        // Year followed by a six-digit sequence from the number stored so far plus one, so the
        // third contestation gets the year and then "000003".
        String protocolo = LocalDate.now().getYear() + String.format("%06d", contestacoes.size() + 1);
        // Counts are merged only after every check has passed, so later listarDetalhes calls show
        // the new quantidadeContestada and may set podeContestar to false.
        for (JsonNode e : eventos) {
            contestados.merge(e.path("handleeventosolicitado").asText(), e.path("quantidadecontestada").asInt(), Integer::sum);
        }
        // The stored record is what comprovante turns into the PDF.
        contestacao.put("protocolo", protocolo).put("guia", f.get("numero_guia")).put("cpf", f.get("cpf_beneficiario"))
                .put("email", f.get("email_participante")).put("observacao", f.getOrDefault("observacao", ""));
        contestacoes.put(protocolo, contestacao);
        // Answer shape: data[0].pedidoContestacao holding success, protocolo, pdf_url and eventos.
        ObjectNode pedido = corpo.put("status", true).putArray("data").addObject().putObject("pedidoContestacao");
        pedido.put("success", true).put("protocolo", protocolo)
                .put("pdf_url", base.get() + RAIZ.substring(1) + "comprovante?protocolo=" + protocolo);
        ArrayNode resposta = pedido.putArray("eventos");
        for (JsonNode e : eventos) {
            // Copied before retain so the stored contestation keeps descricao and justificativa
            // for the PDF; retain on the original would strip them.
            resposta.add(((ObjectNode) e.deepCopy()).retain("handleeventosolicitado", "quantidadecontestada", "codigoretorno", "mensagemretorno"));
        }
    }

    // Eventos com a quantidade ja contestada; um evento sem quantidade a contestar deixa de poder ser contestado
    private ArrayNode eventos(JsonNode origem) {
        ArrayNode eventos = mapper.createArrayNode();
        for (JsonNode e : origem) {
            ObjectNode evento = e.deepCopy();
            // Sent as a string, like the other quantities in these answers.
            evento.put("quantidadeContestada", String.valueOf(contestados.getOrDefault(e.path("handleEventoSolicitado").asText(), 0)));
            // An event whose contestations have used up its authorized quantity turns false:
            // authorized 2 and contested 2 gives restante 0.
            evento.put("podeContestar", e.path("podeContestar").asBoolean() && restante(e) > 0);
            eventos.add(evento);
        }
        return eventos;
    }

    private int restante(JsonNode evento) {
        // A missing quantidadeAutorizada reads as 0, leaving nothing to contest.
        return evento.path("quantidadeAutorizada").asInt() - contestados.getOrDefault(evento.path("handleEventoSolicitado").asText(), 0);
    }

    /**
     * The header fields only, used by listarAutorizacoes and autorizacao; the titular and the
     * event lists are removed from a copy.
     */
    private ObjectNode resumo(JsonNode a) {
        ObjectNode resumo = a.deepCopy();
        resumo.remove("titularresponsavel");
        resumo.remove("guiaPrincipal");
        resumo.remove("detalheAnexos");
        return resumo;
    }

    /**
     * A null handle never matches and gives null; IOException is wrapped so tratar's
     * RuntimeException handler reports it.
     */
    private JsonNode autorizacao(String handle) {
        try {
            for (JsonNode a : ler()) {
                if (a.path("handleAutorizacao").asText().equals(handle)) {
                    return a;
                }
            }
            return null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonNode ler() throws IOException {
        return mapper.readTree(new File(pastaDados, "autorizacoes.json"));
    }

    /**
     * putArray replaces any earlier criticas, so a body carries one message; it returns corpo for
     * chaining.
     */
    private static ObjectNode critica(ObjectNode corpo, String mensagem) {
        corpo.putArray("criticas").addObject().put("codigo", "1").put("mensagem", mensagem);
        return corpo;
    }

    private static boolean vazio(String texto) {
        return texto == null || texto.trim().isEmpty();
    }

    // Digitos verificadores do CPF
    static boolean cpfValido(String cpf) {
        // Non-digits are dropped first, so masked input works; eleven identical digits are
        // refused.
        String d = cpf == null ? "" : cpf.replaceAll("\\D", "");
        if (d.length() != 11 || d.chars().distinct().count() == 1) {
            return false;
        }
        for (int n = 9; n < 11; n++) {
            int soma = 0;
            for (int i = 0; i < n; i++) {
                soma += (d.charAt(i) - '0') * (n + 1 - i);
            }
            // (soma * 10 % 11) % 10 maps a remainder of 10 to 0. For first nine digits 111444777,
            // weights 10 down to 2 give 162, and 1620 % 11 = 3, so the tenth digit must be 3.
            if ((soma * 10 % 11) % 10 != d.charAt(n) - '0') {
                return false;
            }
        }
        return true;
    }

    // Campos de um corpo multipart/form-data (so texto)
    private static Map<String, String> multipart(HttpExchange troca) throws IOException {
        Map<String, String> campos = new LinkedHashMap<>();
        String tipo = troca.getRequestHeaders().getFirst("Content-Type");
        // The whole body is read and decoded as UTF-8; text fields only.
        String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Without a boundary the map is empty, and contestar then answers "Autorização não
        // encontrada.".
        if (tipo == null || !tipo.contains("boundary=")) {
            return campos;
        }
        // Quotes around the boundary value are removed, and parts are separated by "--" plus that
        // value.
        String limite = "--" + tipo.substring(tipo.indexOf("boundary=") + 9).replace("\"", "");
        for (String parte : corpo.split(Pattern.quote(limite))) {
            int fim = parte.indexOf("\r\n\r\n");
            Matcher nome = Pattern.compile("name=\"([^\"]*)\"").matcher(parte);
            // Parts with no blank line, such as the preamble and the closing "--", are skipped;
            // only the first name="..." of a part is used.
            if (fim > 0 && nome.find()) {
                String valor = parte.substring(fim + 4);
                // Drops the CRLF that precedes the next boundary.
                campos.put(nome.group(1), valor.endsWith("\r\n") ? valor.substring(0, valor.length() - 2) : valor);
            }
        }
        return campos;
    }

    // Comprovante: PDF de uma pagina com o protocolo, a guia e os eventos contestados
    private static byte[] pdf(ObjectNode c) {
        List<String> linhas = new ArrayList<>();
        linhas.add("Contestacao - protocolo " + c.path("protocolo").asText());
        linhas.add("Guia " + c.path("guia").asText() + " - " + c.path("email").asText());
        for (JsonNode e : c.path("eventos")) {
            linhas.add(e.path("descricao").asText() + " - Qtd.: " + e.path("quantidadecontestada").asText()
                    + " - " + e.path("justificativa").asText());
        }
        // An A4 page in points, 595 by 842; PDF places its origin bottom-left, so y 800 starts the
        // text near the top.
        return paginaPdf(linhas, 595, 842, 40, 800);
    }

    /** PDF de uma pagina de largura x altura pontos com as linhas em Helvetica 11 a partir de (x, y). */
    static byte[] paginaPdf(List<String> linhas, int largura, int altura, int x, int y) {
        // 14 TL sets a line spacing of 14 points, which each T* after a Tj uses to move down one
        // line.
        StringBuilder texto = new StringBuilder("BT /F1 11 Tf 14 TL " + x + " " + y + " Td\n");
        for (String linha : linhas) {
            // Backslash is escaped first so the backslashes added for the parentheses are not
            // doubled.
            texto.append('(').append(linha.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        texto.append("ET");
        // Objects are numbered 1 to 5 in array order, and the "n 0 R" references depend on that
        // order.
        String[] objetos = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + largura + " " + altura + "] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + texto.length() + " >>\nstream\n" + texto + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // Six entries: the free object 0 and the five objects, each offset taken as pdf.length()
        // before the object is written.
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objetos.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objetos[i]).append("\nendobj\n");
        }
        // Offsets, /Length and startxref count characters, which match bytes because the text is
        // encoded in ISO-8859-1, one byte per character.
        int inicio = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(inicio).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static Map<String, String> query(String texto) {
        Map<String, String> parametros = new HashMap<>();
        if (texto != null) {
            // Pairs without '=' or with an empty name are ignored, and a repeated name keeps its
            // last value.
            for (String par : texto.split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0) {
                    parametros.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                            URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return parametros;
    }

    static void responder(HttpExchange troca, int codigo, String tipo, byte[] corpo) throws IOException {
        // Logs every answer to standard output.
        System.out.println("[servidor] " + troca.getRequestMethod() + " " + troca.getRequestURI() + " -> " + codigo);
        troca.getResponseHeaders().set("Content-Type", tipo);
        // The length is fixed before writing, and closing the stream ends the exchange.
        troca.sendResponseHeaders(codigo, corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }
}
