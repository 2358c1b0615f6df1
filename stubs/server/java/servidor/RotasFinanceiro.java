// Substitui os servicos de boletos e de extrato de coparticipacao da operadora (parte do ServidorStub).
package servidor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Boletos (boletos.json: um boleto por item, com id_operadora e a matricula = login do titular) e
 * extrato de coparticipacao (utilizacoes.json: uma utilizacao por item, com a matricula do
 * beneficiario). A situacao do boleto sai das datas: pago com dataPagamento, vencido depois do
 * vencimento, senao pendente.
 */
class RotasFinanceiro {

    /** Le um arquivo da pasta de dados do servidor. */
    interface Leitor {
        JsonNode ler(String arquivo) throws IOException;
    }

    private static final int PENDENTE = 1, PAGO = 2, VENCIDO = 3;

    private final Leitor leitor;
    private final ObjectMapper mapper = new ObjectMapper();

    private RotasFinanceiro(Leitor leitor) {
        this.leitor = leitor;
    }

    static void registrar(Map<String, ServidorStub.Rota> rotas, Leitor leitor) {
        RotasFinanceiro financeiro = new RotasFinanceiro(leitor);
        rotas.put("GET /servicos/boleto/listar", financeiro::boletos);
        rotas.put("GET /servicos/coparticipacao/listar", financeiro::extrato);
    }

    // GET boleto/listar?id_operadora=&matricula=<login>: boletos do titular, do vencimento mais novo ao mais antigo
    private ServidorStub.Resposta boletos(Map<String, String> parametros) throws IOException {
        List<ObjectNode> boletos = boletosDoTitular(leitor.ler("boletos.json"), parametros.get("id_operadora"), parametros.get("matricula"));
        int vencidos = 0;
        int emAberto = 0;
        double totalEmAberto = 0;
        for (ObjectNode boleto : boletos) {
            int situacao = boleto.get("situacao").asInt();
            if (situacao != PAGO) {
                emAberto++;
                totalEmAberto += boleto.path("valor").asDouble();
            }
            if (situacao == VENCIDO) {
                vencidos++;
            }
        }
        ObjectNode corpo = mapper.createObjectNode();
        corpo.put("status", true);
        corpo.set("data", mapper.valueToTree(boletos));
        if (!boletos.isEmpty()) {
            corpo.put("mensagem", emAberto + " fatura(s) em aberto, total de " + moeda(totalEmAberto) + ".");
        }
        if (vencidos > 0) {
            corpo.put("dataAlerta", "Você tem <b>" + vencidos + " fatura(s) vencida(s)</b>. Fale conosco para regularizar.");
        }
        return new ServidorStub.Resposta(200, corpo);
    }

    // GET coparticipacao/listar?matricula=<titular>&dt_inicial=&dt_final=&senha=base64(login_chave)
    private ServidorStub.Resposta extrato(Map<String, String> parametros) throws IOException {
        String matricula = parametros.getOrDefault("matricula", "");
        JsonNode conta = contaDoTitular(matricula, parametros.get("id_operadora"));
        if (conta == null || !conta.path("login_chave").asText().equals(decodifica(parametros.get("senha")))) {
            return ServidorStub.critica("401", "Sessão inválida. Entre novamente.");
        }
        LocalDate inicio = LocalDate.parse(parametros.get("dt_inicial"));
        LocalDate fim = LocalDate.parse(parametros.get("dt_final"));
        JsonNode usos = leitor.ler("utilizacoes.json");

        ArrayNode beneficiarios = mapper.createArrayNode();
        double totalFamilia = 0;
        for (JsonNode beneficiario : conta.path("retorno").path("beneficiarios")) {
            if (!beneficiario.path("TIT_MAT").asText().equals(matricula)) {
                continue;
            }
            ArrayNode utilizacoes = mapper.createArrayNode();
            for (JsonNode uso : usos) {
                LocalDate data = LocalDate.parse(uso.path("data").asText());
                if (uso.path("matricula").asText().equals(beneficiario.path("MATRI").asText())
                        && !data.isBefore(inicio) && !data.isAfter(fim)) {
                    ObjectNode utilizacao = uso.deepCopy();
                    utilizacao.remove("matricula");
                    utilizacoes.add(utilizacao);
                    totalFamilia += uso.path("valorParticipacaoFinanceira").asDouble();
                }
            }
            if (utilizacoes.size() > 0) {
                ObjectNode item = beneficiarios.addObject();
                item.put("nome", beneficiario.path("NOME").asText());
                item.set("utilizacoes", utilizacoes);
            }
        }

        ObjectNode extrato = mapper.createObjectNode();
        extrato.put("dataInicial", inicio.toString());
        if (beneficiarios.size() > 0) {
            extrato.put("valorServicoFamilia", totalFamilia);
        }
        if (!fim.isBefore(LocalDate.now())) {
            extrato.put("alerta", "Competência em aberto: utilizações ainda podem ser incluídas até " + fim + ".");
        }
        extrato.putArray("competencias").addObject().set("beneficiarios", beneficiarios);
        return ServidorStub.ok(mapper.createArrayNode().add(extrato));
    }

    /** Boletos do titular (login) na operadora, com a situacao pelas datas, do vencimento mais novo ao mais antigo; a fatura do inicio sai deles. */
    static List<ObjectNode> boletosDoTitular(JsonNode dados, String idOperadora, String login) {
        LocalDate hoje = LocalDate.now();
        List<ObjectNode> boletos = new ArrayList<>();
        for (JsonNode item : dados) {
            if (item.path("id_operadora").asText().equals(idOperadora)
                    && soDigitos(item.path("matricula").asText()).equals(soDigitos(login))) {
                ObjectNode boleto = item.deepCopy();
                LocalDate vencimento = LocalDate.parse(boleto.path("dataVencimento").asText());
                boleto.put("situacao", boleto.hasNonNull("dataPagamento") ? PAGO : vencimento.isBefore(hoje) ? VENCIDO : PENDENTE);
                boletos.add(boleto);
            }
        }
        boletos.sort(Comparator.comparing((ObjectNode b) -> b.path("dataVencimento").asText()).reversed());
        return boletos;
    }

    // Conta de usuarios.json cujo titular tem essa matricula (MATRI) na operadora
    private JsonNode contaDoTitular(String matricula, String idOperadora) throws IOException {
        for (JsonNode conta : leitor.ler("usuarios.json")) {
            for (JsonNode beneficiario : conta.path("retorno").path("beneficiarios")) {
                if ("S".equals(beneficiario.path("TITULAR").asText()) && beneficiario.path("MATRI").asText().equals(matricula)
                        && conta.path("id_operadora").asText().equals(idOperadora)) {
                    return conta;
                }
            }
        }
        return null;
    }

    private static String decodifica(String base64) {
        try {
            return base64 == null ? null : new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String soDigitos(String texto) {
        return texto == null ? "" : texto.replaceAll("[^0-9]", "");
    }

    private static String moeda(double valor) {
        return NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(valor);
    }
}
