// Chamadas do inicio (StartFragment) no servidor substituto: faturas, coparticipacao, pesquisa e aviso de versao.
package servidor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Rotas do inicio, cada resposta calculada dos arquivos da pasta de dados: faturas (de boletos.json, por RotasFinanceiro) e coparticipacao.json (por matricula), pesquisas.json (questionarios por
 * operadora; as respostas gravadas ficam guardadas enquanto o servidor roda) e versao_app.json.
 */
class RotasDashboard {

    private static final String[] MESES = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho",
            "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};
    // texto da situacao do boleto (1 pendente, 2 pago, 3 vencido, como RotasFinanceiro)
    private static final String[] SITUACOES = {"Em aberto", "Paga", "Vencida"};

    private final File pastaDados;
    private final ObjectMapper mapper = new ObjectMapper();
    // "idPublicacaoPesquisa/idEspecializacaoUsuario" das pesquisas respondidas
    private final Set<String> respondidas = ConcurrentHashMap.newKeySet();

    RotasDashboard(File pastaDados) {
        this.pastaDados = pastaDados;
    }

    void registrar(Map<String, ServidorStub.Rota> rotas) {
        rotas.put("GET /servicos/dashboard/Faturas/getFaturas", this::faturas);
        rotas.put("GET /servicos/dashboard/Coparticipacao", this::coparticipacao);
        rotas.put("POST /servicos/backend/Pesquisa/obterPesquisaCompletaComUsuario", this::pesquisa);
        rotas.put("POST /servicos/backend/Pesquisa/gravarListaRespostas", this::gravarRespostas);
        rotas.put("GET /servicos/versao/getLastVersion", this::ultimaVersao);
    }

    // GET dashboard/Faturas/getFaturas?matricula=&id_operadora=...: os boletos (boletos.json) da conta dessa matricula, com o texto da situacao
    private ServidorStub.Resposta faturas(Map<String, String> p) throws IOException {
        String matricula = p.getOrDefault("matricula", "");
        if (matricula.isEmpty()) {
            return recusa("Matrícula não informada.");
        }
        String login = "";
        for (JsonNode c : ler("usuarios.json")) {
            for (JsonNode b : c.path("retorno").path("beneficiarios")) {
                if (b.path("MATRI").asText().equals(matricula)) {
                    login = c.path("login").asText();
                }
            }
        }
        ArrayNode faturas = mapper.createArrayNode();
        for (ObjectNode f : RotasFinanceiro.boletosDoTitular(ler("boletos.json"), p.get("id_operadora"), login)) {
            f.put("situacaoDesc", SITUACOES[f.path("situacao").asInt() - 1]);
            f.put("getlinhaDigitavel", f.path("linhaDigitavel").asText());
            faturas.add(f);
        }
        return ServidorStub.ok(faturas);
    }

    // GET dashboard/Coparticipacao?x_login=&senha=base64(login_chave)&matricula=: totais da ultima competencia
    private ServidorStub.Resposta coparticipacao(Map<String, String> p) throws IOException {
        JsonNode conta = null;
        for (JsonNode c : ler("usuarios.json")) {
            String chave = Base64.getEncoder().encodeToString(c.path("login_chave").asText().getBytes(StandardCharsets.UTF_8));
            if (c.path("login").asText().equals(p.get("x_login")) && chave.equals(p.get("senha"))) {
                conta = c;
            }
        }
        if (conta == null) {
            return ServidorStub.erro(401, "Usuário não autenticado.");
        }
        String matricula = p.getOrDefault("matricula", "");
        String competencia = "";
        for (JsonNode e : ler("coparticipacao.json")) {
            if (e.path("matricula").asText().equals(matricula) && e.path("competencia").asText().compareTo(competencia) > 0) {
                competencia = e.path("competencia").asText();
            }
        }
        ObjectNode data = mapper.createObjectNode();
        // os tres tipos sempre vem, zerados quando o mes nao teve uso deles
        ObjectNode procedimentos = data.putObject("procedimentos").put("exames", 0.0).put("internacoes", 0.0).put("outras_despesas", 0.0);
        double eventos = 0;
        double valor = 0;
        for (JsonNode e : ler("coparticipacao.json")) {
            if (e.path("matricula").asText().equals(matricula) && e.path("competencia").asText().equals(competencia)) {
                String tipo = e.path("tipo").asText();
                procedimentos.put(tipo, procedimentos.path(tipo).asDouble(0) + e.path("coparticipacao").asDouble());
                eventos += e.path("valor").asDouble();
                valor += e.path("coparticipacao").asDouble();
            }
        }
        if (!competencia.isEmpty()) {
            data.put("titulo", MESES[Integer.parseInt(competencia.substring(5)) - 1] + "/" + competencia.substring(0, 4));
        }
        data.putObject("total").put("eventos", eventos).put("coparticipacao", valor);
        return ServidorStub.ok(data);
    }

    // POST backend/Pesquisa/obterPesquisaCompletaComUsuario: formulario -> lista, JSON -> a pesquisa; preenchida depois de gravada
    private ServidorStub.Resposta pesquisa(Map<String, String> p) throws IOException {
        String usuario = p.getOrDefault("x_id_sistema_interno", "");
        ArrayNode pesquisas = mapper.createArrayNode();
        for (JsonNode q : ler("pesquisas.json")) {
            ObjectNode pesquisa = (ObjectNode) q.deepCopy();
            pesquisa.put("preenchida", respondidas.contains(q.path("idPublicacaoPesquisa").asText() + "/" + usuario));
            pesquisas.add(pesquisa);
        }
        ObjectNode corpo = mapper.createObjectNode();
        corpo.put("status", !usuario.isEmpty() && pesquisas.size() > 0);
        if (usuario.isEmpty() || pesquisas.size() == 0) {
            corpo.put("mensagem", "Nenhuma pesquisa disponível.");
        } else {
            corpo.set("data", p.containsKey(ServidorStub.JSON) ? pesquisas.get(0) : pesquisas);
        }
        return new ServidorStub.Resposta(200, corpo);
    }

    // POST backend/Pesquisa/gravarListaRespostas {respostas:[{idOpcaoResposta, idQuestao, idEspecializacaoUsuario, idPublicacaoPesquisa...}]}
    private ServidorStub.Resposta gravarRespostas(Map<String, String> p) throws IOException {
        int gravadas = 0;
        for (JsonNode r : mapper.readTree(p.getOrDefault("respostas", "[]"))) {
            if (r.hasNonNull("idQuestao")) {
                respondidas.add(r.path("idPublicacaoPesquisa").asText() + "/" + r.path("idEspecializacaoUsuario").asText());
                gravadas++;
            }
        }
        if (gravadas == 0) {
            return recusa("Nenhuma resposta enviada.");
        }
        return ServidorStub.ok(mapper.getNodeFactory().textNode(gravadas + " resposta(s) gravada(s)."));
    }

    // GET versao/getLastVersion?plataform=ANDROID&versionAndroid=&app_version=: textos da versao nova
    private ServidorStub.Resposta ultimaVersao(Map<String, String> p) throws IOException {
        JsonNode v = mapper.readTree(new File(pastaDados, "versao_app.json"));
        if (!v.path("plataforma").asText().equalsIgnoreCase(p.get("plataform"))) {
            return recusa("Plataforma desconhecida.");
        }
        ObjectNode data = mapper.createObjectNode();
        data.put("notificar_att_app_titulo", v.path("titulo").asText());
        data.put("notificar_att_app_txt_sub_titulo", v.path("sub_titulo").asText());
        data.put("notificar_att_app_txt_versao_ANDROID", "Nova versão: " + v.path("versao_texto").asText());
        // o aplicativo poe o numero da versao instalada depois deste texto
        data.put("notificar_att_app_txt_versao_atual_Android", "Versão instalada (Android " + p.get("versionAndroid") + "): ");
        data.put("notificar_att_app_nota_versao_titulo", v.path("nota_titulo").asText());
        data.put("notificar_att_app_nota_versao_txt", v.path("nota").asText());
        return ServidorStub.ok(data);
    }

    private static ServidorStub.Resposta recusa(String mensagem) {
        return ServidorStub.erro(200, mensagem);
    }

    private JsonNode ler(String arquivo) throws IOException {
        return ServidorStub.ler(pastaDados, arquivo);
    }
}
