// Substitui o servico de declaracoes da operadora (parte do ServidorStub).
package servidor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Declaracoes (declaracoes.json: uma por item, com a matricula do beneficiario, a secao, o id, a
 * descricao e o texto). A lista sai agrupada por secao: cada secao comeca por uma linha sem
 * idDeclaracao, o cabecalho.
 */
class RotasDeclaracao {

    private final RotasFinanceiro.Leitor leitor;
    private final ObjectMapper mapper = new ObjectMapper();

    RotasDeclaracao(RotasFinanceiro.Leitor leitor) {
        this.leitor = leitor;
    }

    void registrar(Map<String, ServidorStub.Rota> rotas) {
        rotas.put("GET /servicos/declaracao/listar", this::listar);
        rotas.put("GET /servicos/declaracao/declaracao", this::declaracao);
    }

    private List<JsonNode> doBeneficiario(String matricula) throws IOException {
        List<JsonNode> itens = new ArrayList<>();
        for (JsonNode item : leitor.ler("declaracoes.json")) {
            if (item.path("matricula").asText().equals(matricula)) {
                itens.add(item);
            }
        }
        return itens;
    }

    // GET declaracao/listar?id_operadora=&matricula=: as declaracoes do beneficiario por secao
    private ServidorStub.Resposta listar(Map<String, String> parametros) throws IOException {
        List<JsonNode> itens = doBeneficiario(parametros.get("matricula"));
        itens.sort(Comparator.comparing((JsonNode d) -> d.path("secao").asText()).thenComparing(d -> d.path("descricao").asText()));
        ArrayNode data = mapper.createArrayNode();
        String secao = null;
        for (JsonNode item : itens) {
            if (!item.path("secao").asText().equals(secao)) {
                secao = item.path("secao").asText();
                data.addObject().put("descricao", secao);
            }
            data.addObject().put("idDeclaracao", item.path("id").asInt()).put("descricao", item.path("descricao").asText());
        }
        return ServidorStub.ok(data);
    }

    // GET declaracao/declaracao?id=&matricula=: a declaracao em HTML, so a do proprio beneficiario
    private ServidorStub.Resposta declaracao(Map<String, String> parametros) throws IOException {
        for (JsonNode item : doBeneficiario(parametros.get("matricula"))) {
            if (item.path("id").asText().equals(parametros.get("id"))) {
                ServidorStub.Resposta pagina = new ServidorStub.Resposta(200, null);
                pagina.bytes = ("<html><body><h1>" + item.path("descricao").asText() + "</h1><p>Matrícula "
                        + parametros.get("matricula") + "</p><p>" + item.path("texto").asText() + "</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                pagina.tipo = "text/html; charset=utf-8";
                return pagina;
            }
        }
        return ServidorStub.erro(404, "Declaracao nao encontrada");
    }
}
