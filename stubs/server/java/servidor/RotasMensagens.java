// Substitui a mensageria (push recebido, token invalidado), o chat Mosia (pagina e logout), a resposta do boletim digital e a etapa extra do reembolso.
package servidor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chamadas da mensageria e das telas menores. Os pushes enviados estao em mensagens.json
 * ({id, id_campanha, alert, title}); a pagina e o logout do chat conferem o mosia_token da
 * configuracao; o que chega (recibos, tokens novos, saidas do chat, respostas do boletim) fica
 * guardado enquanto o servidor roda.
 */
public class RotasMensagens {

    private final ServidorStub servidor;
    private final ObjectMapper mapper = new ObjectMapper();
    /** Recibos de push: id_msg_envio, id_campanha e token do aparelho. */
    public final List<Map<String, String>> recibos = new CopyOnWriteArrayList<>();
    /** Tokens novos informados para mensagens enviadas a um token antigo. */
    public final List<Map<String, String>> tokensInvalidados = new CopyOnWriteArrayList<>();
    /** Saidas do chat: token_chat e caller_key. */
    public final List<Map<String, String>> saidasChat = new CopyOnWriteArrayList<>();
    /** Respostas do boletim digital: idEspecializacaoParticipante e resposta. */
    public final List<Map<String, String>> respostasBoletim = new CopyOnWriteArrayList<>();

    RotasMensagens(ServidorStub servidor) {
        this.servidor = servidor;
    }

    void registrar(Map<String, ServidorStub.Rota> rotas) {
        rotas.put("POST /servicos/mensageria/statusService/push_recebido", this::pushRecebido);
        rotas.put("POST /servicos/mensageria/statusService/invalidar_token", this::invalidarToken);
        rotas.put("GET /mosia/chat", this::paginaChat);
        rotas.put("POST /mosia/logout", this::logoutChat);
        rotas.put("POST /servicos/backend/Boletim/salvarRespostaBoletim", this::respostaBoletim);
        rotas.put("GET /servicos/reembolsocms/configuracao/etapaExtra", this::etapaExtra);
    }

    // POST statusService/push_recebido (formulario): id_msg_envio, id_campanha, token
    private ServidorStub.Resposta pushRecebido(Map<String, String> p) throws IOException {
        JsonNode mensagem = mensagem(p.get("id_msg_envio"));
        if (mensagem == null) {
            return ServidorStub.critica("404", "Mensagem nao enviada: " + p.get("id_msg_envio"));
        }
        String campanha = p.get("id_campanha");
        if (campanha != null && !campanha.equals(mensagem.path("id_campanha").asText(null))) {
            return ServidorStub.critica("400", "Campanha diferente da mensagem.");
        }
        if (p.get("token") == null || p.get("token").isEmpty()) {
            return ServidorStub.critica("400", "Token ausente.");
        }
        recibos.add(p);
        return ServidorStub.ok(mapper.createArrayNode());
    }

    // POST statusService/invalidar_token: idMsgEnvio, tokenNovo
    private ServidorStub.Resposta invalidarToken(Map<String, String> p) throws IOException {
        if (mensagem(p.get("idMsgEnvio")) == null || p.get("tokenNovo") == null) {
            return ServidorStub.critica("400", "Mensagem ou token invalido.");
        }
        tokensInvalidados.add(p);
        return ServidorStub.ok(mapper.createArrayNode());
    }

    // GET mosia/chat?token=&user=<JSON em Base64>&primaryColor=&mobile=: a pagina do chat de quem o user nomeia
    private ServidorStub.Resposta paginaChat(Map<String, String> p) throws IOException {
        ServidorStub.Resposta resposta;
        if (!tokenChatConfere(p.get("token"))) {
            resposta = new ServidorStub.Resposta(401, null);
            resposta.bytes = "<html><body><h1>Chat indisponivel</h1></body></html>".getBytes(StandardCharsets.UTF_8);
        } else {
            JsonNode usuario = mapper.readTree(Base64.getDecoder().decode(p.getOrDefault("user", "")));
            String nome = usuario.path("caller").path("name").asText("associado");
            resposta = new ServidorStub.Resposta(200, null);
            resposta.bytes = ("<html><body style=\"color:" + p.getOrDefault("primaryColor", "") + "\"><h1>Ola, " + nome
                    + "</h1><p>Atendimento " + usuario.path("mobile").path("platform").asText() + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
        }
        resposta.tipo = "text/html; charset=utf-8";
        return resposta;
    }

    // POST mosia/logout (formulario): token_chat, caller_key
    private ServidorStub.Resposta logoutChat(Map<String, String> p) throws IOException {
        if (!tokenChatConfere(p.get("token_chat")) || p.get("caller_key") == null) {
            return ServidorStub.critica("401", "Token do chat invalido.");
        }
        saidasChat.add(p);
        return ServidorStub.ok(mapper.createArrayNode());
    }

    // POST backend Boletim/salvarRespostaBoletim (JSON): idEspecializacaoParticipante, resposta "1" concordo, "0" nao concordo, "2" depois
    private ServidorStub.Resposta respostaBoletim(Map<String, String> p) throws IOException {
        String resposta = p.getOrDefault("resposta", "");
        if (!resposta.matches("[012]") || p.get("idEspecializacaoParticipante") == null) {
            return ServidorStub.critica("400", "Resposta invalida.");
        }
        respostasBoletim.add(p);
        JsonNode configuracao = servidor.ler("configuracoes.json").path("cassi");
        String mensagem = resposta.equals("1") ? configuracao.path("boletim_digital_cassi_msg_resp_sim").asText()
                : resposta.equals("0") ? configuracao.path("boletim_digital_cassi_msg_resp_nao").asText() : "";
        return ServidorStub.ok(mapper.getNodeFactory().textNode(mensagem));
    }

    // GET reembolsocms configuracao/etapaExtra?id_aplicacao=&id_operadora=: a etapa de etapa_extra.json da aplicacao e operadora
    private ServidorStub.Resposta etapaExtra(Map<String, String> p) throws IOException {
        for (JsonNode etapa : servidor.ler("etapa_extra.json")) {
            if (etapa.path("id_aplicacao").asText().equals(p.get("id_aplicacao"))
                    && etapa.path("id_operadora").asText().equals(p.get("id_operadora"))) {
                // os links do proprio servidor com o endereco dele
                return ServidorStub.ok(mapper.createArrayNode().add(mapper.readTree(etapa.toString().replace("{{base}}", servidor.getBase()))));
            }
        }
        return ServidorStub.critica("404", "Etapa extra nao configurada.");
    }

    private boolean tokenChatConfere(String token) throws IOException {
        String esperado = servidor.ler("configuracoes.json").path("cassi").path("mosia_token").asText(null);
        return esperado != null && esperado.equals(token);
    }

    private JsonNode mensagem(String id) throws IOException {
        for (JsonNode mensagem : servidor.ler("mensagens.json")) {
            if (mensagem.path("id").asText().equals(id)) {
                return mensagem;
            }
        }
        return null;
    }
}
