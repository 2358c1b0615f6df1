// Substitui as chamadas da carteirinha no servidor da operadora: imagens dos layouts, PDF da carteirinha e carteirinha resumida.
package servidor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Chamadas da carteirinha, calculadas de usuarios.json e carteirinha_layouts.json:
 * <ul>
 * <li>GET servicos/carteirinha/imagem/NOME: PNG na cor do layout que usa essa imagem, clareada (o verso mais);</li>
 * <li>POST servicos/backend/Carteirinha/gerarPDFCarteirinha (JSON id_operadora, dados_beneficiario, lado,
 * nome_carteirinha): endereco do PDF daquele lado da carteirinha do beneficiario;</li>
 * <li>GET servicos/backend/Carteirinha/pdf?matricula=&amp;lado=: o PDF, feito dos dados do beneficiario;</li>
 * <li>POST servicos/backend/Carteirinha/gerarCarteirinhaResumida (JSON handleBeneficiario = ID_SISTEMA_INTERNO):
 * matricula, endereco e Base64 do PDF da frente.</li>
 * </ul>
 */
class RotasCarteirinha {

    private final File pastaDados;
    private final Supplier<String> base;
    private final ObjectMapper mapper = new ObjectMapper();

    RotasCarteirinha(File pastaDados, Supplier<String> base) {
        this.pastaDados = pastaDados;
        this.base = base;
    }

    void registrar(HttpServer servidor) {
        servidor.createContext("/servicos/carteirinha/imagem/", this::imagem);
        servidor.createContext("/servicos/backend/Carteirinha/", this::backend);
    }

    private void imagem(HttpExchange troca) throws IOException {
        String nome = troca.getRequestURI().getPath().substring("/servicos/carteirinha/imagem/".length());
        for (JsonNode layout : ler("carteirinha_layouts.json")) {
            boolean verso = ("imagem/" + nome).equals(layout.path("imagemVerso").asText());
            if (verso || ("imagem/" + nome).equals(layout.path("imagemFrente").asText())
                    || ("imagem/" + nome).equals(layout.path("imagemMiniatura").asText())) {
                int cor = Integer.decode(layout.path("corBackground").asText("#0A4F9E"));
                // frente um quarto e verso metade do caminho para o branco, distintas do fundo da tela
                cor = (cor & 0xfcfcfc) / 4 * 3 + 0x3f3f3f;
                if (verso) {
                    cor = (cor & 0xfefefe) / 2 + 0x7f7f7f;
                }
                RotasAutorizacao.responder(troca, 200, "image/png", png(cor));
                return;
            }
        }
        RotasAutorizacao.responder(troca, 404, "application/json", erro("Imagem nao encontrada: " + nome));
    }

    private void backend(HttpExchange troca) throws IOException {
        String caminho = troca.getRequestURI().getPath().substring("/servicos/backend/Carteirinha/".length());
        Map<String, String> query = RotasAutorizacao.query(troca.getRequestURI().getRawQuery());
        JsonNode pedido = "POST".equals(troca.getRequestMethod()) ? mapper.readTree(troca.getRequestBody().readAllBytes()) : null;
        ObjectNode corpo = mapper.createObjectNode();
        JsonNode beneficiario;
        switch (caminho) {
            case "gerarPDFCarteirinha":
                String lado = pedido.path("lado").asText();
                beneficiario = beneficiario("MATRI", pedido.path("dados_beneficiario").path("MATRI").asText());
                if (beneficiario == null || !(lado.equals("frente") || lado.equals("verso"))) {
                    corpo.put("status", false);
                    corpo.putArray("criticas").addObject().put("mensagem", "Beneficiario ou lado invalido.");
                } else {
                    corpo.put("status", true);
                    corpo.putObject("data").put("pdf", urlPdf(beneficiario, lado));
                }
                break;
            case "gerarCarteirinhaResumida":
                beneficiario = beneficiario("ID_SISTEMA_INTERNO", pedido.path("handleBeneficiario").asText());
                corpo.put("status", beneficiario != null);
                if (beneficiario != null) {
                    corpo.putObject("data").put("carteirinhamatricula", beneficiario.path("MATRI").asText())
                            .put("carteirinhaPdfUrl", urlPdf(beneficiario, "frente"))
                            .put("carteirinhaPdfBase64", Base64.getEncoder().encodeToString(pdf(beneficiario, "frente")));
                }
                break;
            case "pdf":
                beneficiario = beneficiario("MATRI", query.get("matricula"));
                if (beneficiario != null) {
                    RotasAutorizacao.responder(troca, 200, "application/pdf", pdf(beneficiario, query.get("lado")));
                    return;
                }
                RotasAutorizacao.responder(troca, 404, "application/json", erro("Beneficiario nao encontrado"));
                return;
            default:
                RotasAutorizacao.responder(troca, 404, "application/json", erro("Servico nao encontrado: " + caminho));
                return;
        }
        RotasAutorizacao.responder(troca, 200, "application/json; charset=utf-8", mapper.writeValueAsBytes(corpo));
    }

    // PNG de 32 x 20 pontos numa cor so (RGB)
    static byte[] png(int cor) throws IOException {
        ByteArrayOutputStream pontos = new ByteArrayOutputStream();
        try (DeflaterOutputStream zip = new DeflaterOutputStream(pontos)) {
            for (int y = 0; y < 20; y++) {
                zip.write(0);
                for (int x = 0; x < 32; x++) {
                    zip.write(new byte[]{(byte) (cor >> 16), (byte) (cor >> 8), (byte) cor});
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream saida = new DataOutputStream(png);
        saida.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        bloco(saida, "IHDR", new byte[]{0, 0, 0, 32, 0, 0, 0, 20, 8, 2, 0, 0, 0});
        bloco(saida, "IDAT", pontos.toByteArray());
        bloco(saida, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void bloco(DataOutputStream saida, String tipo, byte[] dados) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(tipo.getBytes(StandardCharsets.US_ASCII));
        crc.update(dados);
        saida.writeInt(dados.length);
        saida.writeBytes(tipo);
        saida.write(dados);
        saida.writeInt((int) crc.getValue());
    }

    private String urlPdf(JsonNode beneficiario, String lado) {
        return base.get() + "servicos/backend/Carteirinha/pdf?matricula="
                + URLEncoder.encode(beneficiario.path("MATRI").asText(), StandardCharsets.UTF_8) + "&lado=" + lado;
    }

    // Beneficiario de alguma conta de usuarios.json com esse valor no campo; null se nao houver
    private JsonNode beneficiario(String campo, String valor) throws IOException {
        return ServidorStub.beneficiario(ler("usuarios.json"), campo, valor);
    }

    // PDF de uma pagina do tamanho de um cartao (85,6 x 54 mm) com os dados daquele lado
    static byte[] pdf(JsonNode b, String lado) {
        List<String> linhas = new ArrayList<>();
        if ("verso".equals(lado)) {
            linhas.add("Validade: " + b.path("CART_VALID").asText());
            linhas.add("ANS: " + b.path("CONVENIO_ANS").asText());
            linhas.add("CNS: " + b.path("NUMERO_CNS").asText());
        } else {
            linhas.add(b.path("NOME").asText());
            linhas.add("Matrícula: " + b.path("MATRI").asText());
            linhas.add(b.path("CONV_DESC").asText());
        }
        return RotasAutorizacao.paginaPdf(linhas, 243, 153, 16, 120);
    }

    private JsonNode ler(String arquivo) throws IOException {
        return ServidorStub.ler(pastaDados, arquivo);
    }

    private byte[] erro(String mensagem) throws IOException {
        ObjectNode corpo = mapper.createObjectNode();
        corpo.put("status", false);
        corpo.put("mensagem", mensagem);
        return mapper.writeValueAsBytes(corpo);
    }
}
