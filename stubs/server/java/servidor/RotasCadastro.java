// Substitui o servico de atualizacao cadastral da operadora (dominioAtualizarCadastro), a busca de CEP e o armazenamento dos anexos (S3).
package servidor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Atualizacao cadastral, com os dados de cadastro_formulario.json (o formulario: grupos e campos),
 * cadastro_protocolos.json (protocolos ja abertos), ceps.json e usuarios.json (as familias):
 * <ul>
 * <li>GET formulario/pode_solicitar?matricula=: recusa um beneficiario desconhecido ou com um protocolo
 * ainda em analise (status 0);</li>
 * <li>GET formulario/get_formulario: o formulario; POST formulario/salvar (matricula, dados = os campos em
 * JSON): confere os obrigatorios e os padroes (validacao_regex) do formulario, guarda o protocolo (em
 * memoria) e devolve o numero;</li>
 * <li>GET protocolo/listar?matricula=: os protocolos da familia, do mais novo ao mais antigo;
 * GET protocolo/detalhe?id_protocolo=: os valores enviados por grupo (um anexo vira o seu endereco);</li>
 * <li>GET cep?cep=: o endereco do CEP;</li>
 * <li>/aws/: o Cognito (GetId e GetCredentialsForIdentity, credenciais descartaveis) e o S3 (PUT e GET
 * de /aws/bucket/chave, guardados em memoria) que o envio de anexos usa.</li>
 * </ul>
 */
class RotasCadastro {

    private static final String RAIZ = "/servicos/cadastro/";
    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final File pastaDados;
    private final Supplier<String> base;
    private final ObjectMapper mapper = new ObjectMapper();
    // protocolos enviados enquanto o servidor roda; anexos por "bucket/chave"
    private final List<ObjectNode> enviados = new ArrayList<>();
    private final Map<String, byte[]> anexos = new ConcurrentHashMap<>();

    RotasCadastro(File pastaDados, Supplier<String> base) {
        this.pastaDados = pastaDados;
        this.base = base;
    }

    void registrar(Map<String, ServidorStub.Rota> rotas) {
        rotas.put("GET " + RAIZ + "formulario/pode_solicitar", this::podeSolicitar);
        rotas.put("GET " + RAIZ + "formulario/get_formulario", p -> sucesso(ler("cadastro_formulario.json")));
        rotas.put("POST " + RAIZ + "formulario/salvar", this::salvar);
        rotas.put("GET " + RAIZ + "protocolo/listar", this::listar);
        rotas.put("GET " + RAIZ + "protocolo/detalhe", this::detalhe);
        rotas.put("GET /servicos/cep", this::cep);
    }

    void registrar(HttpServer servidor) {
        servidor.createContext("/aws/", this::aws);
    }

    private synchronized ServidorStub.Resposta podeSolicitar(Map<String, String> p) throws IOException {
        JsonNode beneficiario = beneficiario(p.get("matricula"));
        if (beneficiario == null) {
            return recusa("Beneficiário não encontrado.");
        }
        for (JsonNode protocolo : protocolos()) {
            if (protocolo.path("matricula").asText().equals(p.get("matricula")) && protocolo.path("status").asInt() == 0) {
                return recusa("Já existe uma solicitação em análise para " + beneficiario.path("NOME").asText()
                        + " (protocolo " + protocolo.path("protocolo").asText() + ").");
            }
        }
        return sucesso(mapper.createObjectNode().put("matricula", p.get("matricula")));
    }

    private synchronized ServidorStub.Resposta salvar(Map<String, String> p) throws IOException {
        JsonNode beneficiario = beneficiario(p.get("matricula"));
        if (beneficiario == null) {
            return recusa("Beneficiário não encontrado.");
        }
        Map<String, JsonNode> enviadosPorCampo = new java.util.HashMap<>();
        for (JsonNode campo : mapper.readTree(p.getOrDefault("dados", "[]"))) {
            enviadosPorCampo.put(campo.path("id_campo").asText(), campo);
        }
        ArrayNode valores = mapper.createArrayNode();
        String observacao = null;
        for (JsonNode grupo : ler("cadastro_formulario.json").path("grupo")) {
            ArrayNode campos = mapper.createArrayNode();
            for (JsonNode campo : grupo.path("campos")) {
                JsonNode enviado = enviadosPorCampo.get(campo.path("id_campo").asText());
                String valor = enviado == null || enviado.path("valor").isNull() ? "" : enviado.path("valor").asText().trim();
                if (valor.isEmpty()) {
                    if (campo.path("obrigatorio").asBoolean()) {
                        return recusa("Preencha o campo " + campo.path("label").asText() + ".");
                    }
                    continue;
                }
                String regex = campo.path("validacao_regex").asText("");
                if (!regex.isEmpty() && !valor.matches(regex)) {
                    return recusa(campo.path("validacao_msg").asText("Campo inválido: " + campo.path("label").asText()));
                }
                if ("observacoes".equals(campo.path("classe").asText())) {
                    observacao = valor;
                }
                campos.addObject().put("id_campo", campo.path("id_campo").asInt()).put("label", campo.path("label").asText())
                        .put("nome", campo.path("nome").asText()).put("tipo", campo.path("tipo").asText())
                        .put("classe", campo.path("classe").asText()).put("id_grupo_campo", grupo.path("id").asInt())
                        .put("valor", valor);
            }
            if (campos.size() > 0) {
                valores.addObject().put("nome", grupo.path("nome").asText()).set("campos", campos);
            }
        }
        List<JsonNode> todos = protocolos();
        int id = 1;
        for (JsonNode protocolo : todos) {
            id = Math.max(id, protocolo.path("id_protocolo").asInt() + 1);
        }
        String agora = LocalDateTime.now().format(DATA);
        ObjectNode novo = mapper.createObjectNode();
        novo.put("id_protocolo", String.valueOf(id)).put("id_operadora", p.get("id_operadora"))
                .put("protocolo", agora.substring(0, 4) + String.format("%06d", id)).put("status", 0)
                .put("matricula", beneficiario.path("MATRI").asText()).put("matricula_titular", titular(beneficiario))
                .put("tipo", "Atualização cadastral").put("nome", beneficiario.path("NOME").asText()).put("data", agora)
                .put("observacao", observacao).set("valores", valores);
        enviados.add(novo);
        return sucesso(mapper.createObjectNode().put("protocolo", novo.path("protocolo").asText()).put("data", agora)
                .put("alerta", "Sua solicitação será analisada em até 5 dias úteis."));
    }

    private synchronized ServidorStub.Resposta listar(Map<String, String> p) throws IOException {
        JsonNode beneficiario = beneficiario(p.get("matricula"));
        if (beneficiario == null) {
            return recusa("Beneficiário não encontrado.");
        }
        List<JsonNode> daFamilia = new ArrayList<>();
        for (JsonNode protocolo : protocolos()) {
            if (protocolo.path("matricula_titular").asText().equals(titular(beneficiario))) {
                ObjectNode item = ((ObjectNode) protocolo).deepCopy();
                item.remove("valores");
                daFamilia.add(item);
            }
        }
        daFamilia.sort((a, b) -> b.path("data").asText().compareTo(a.path("data").asText()));
        ObjectNode pagina = mapper.createObjectNode();
        pagina.put("total_itens", String.valueOf(daFamilia.size())).put("total_filtrado", String.valueOf(daFamilia.size()));
        pagina.set("permite_atualizacao_dependentes", ler("cadastro_formulario.json").path("permite_atualizacao_dependentes"));
        pagina.putArray("item").addAll(daFamilia);
        return sucesso(pagina);
    }

    private synchronized ServidorStub.Resposta detalhe(Map<String, String> p) throws IOException {
        for (JsonNode protocolo : protocolos()) {
            if (protocolo.path("id_protocolo").asText().equals(p.get("id_protocolo"))) {
                ObjectNode detalhe = ((ObjectNode) protocolo).deepCopy();
                String bucket = ler("configuracoes.json").path("cassi").path("amazon_bucket").asText();
                for (JsonNode grupo : detalhe.path("valores")) {
                    for (JsonNode campo : grupo.path("campos")) {
                        if ("file".equals(campo.path("tipo").asText())) {
                            ((ObjectNode) campo).put("valor", base.get() + "aws/" + bucket + "/" + campo.path("valor").asText());
                        }
                    }
                }
                return sucesso(detalhe);
            }
        }
        return recusa("Protocolo não encontrado.");
    }

    private ServidorStub.Resposta cep(Map<String, String> p) throws IOException {
        String cep = p.getOrDefault("cep", "").replaceAll("\\D", "");
        for (JsonNode endereco : ler("ceps.json")) {
            if (endereco.path("cep").asText().equals(cep)) {
                return sucesso(endereco);
            }
        }
        return recusa("CEP " + p.get("cep") + " não encontrado.");
    }

    private void aws(HttpExchange troca) throws IOException {
        String caminho = troca.getRequestURI().getPath().substring("/aws/".length());
        String alvo = troca.getRequestHeaders().getFirst("X-Amz-Target");
        byte[] corpo = troca.getRequestBody().readAllBytes();
        int codigo = 200;
        byte[] resposta = new byte[0];
        // Any request with an X-Amz-Target header is handled as Cognito. Any target other than
        // GetCredentialsForIdentity is answered as GetId, unlike Cognito, which rejects an
        // operation it does not know.
        if (alvo != null) {
            // Cognito: a identidade vem do pool; as credenciais valem uma hora e nao sao conferidas
            JsonNode pedido = mapper.readTree(corpo);
            String pool = pedido.path("IdentityPoolId").asText();
            // For GetId, the stub derives the identity from the pool id alone, so every caller of
            // one pool gets the same identity and the pool is never looked up. Cognito instead
            // creates an identity for each new unauthenticated caller and rejects an unknown pool.
            String identidade = pedido.has("IdentityId") ? pedido.path("IdentityId").asText()
                    : pool.substring(0, pool.indexOf(':') + 1) + UUID.nameUUIDFromBytes(pool.getBytes(StandardCharsets.UTF_8));
            ObjectNode json = mapper.createObjectNode().put("IdentityId", identidade);
            if (alvo.endsWith("GetCredentialsForIdentity")) {
                json.putObject("Credentials").put("AccessKeyId", "ASIA" + Math.abs(identidade.hashCode()))
                        .put("SecretKey", UUID.randomUUID().toString()).put("SessionToken", UUID.randomUUID().toString())
                        .put("Expiration", System.currentTimeMillis() / 1000 + 3600);
            }
            resposta = mapper.writeValueAsBytes(json);
            troca.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
        } else if (troca.getRequestMethod().equals("PUT")) {
            // The body is stored without checking the SigV4 signature, the chunk signatures or the
            // declared payload hash, unlike S3, which refuses a request whose signature or hash
            // does not match. This is also why the random Cognito keys above are never tested.
            if ("STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(troca.getRequestHeaders().getFirst("x-amz-content-sha256"))) {
                corpo = semBlocos(corpo);
            }
            anexos.put(caminho, corpo);
            try {
                troca.getResponseHeaders().set("ETag", "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(corpo)) + "\"");
            } catch (Exception e) {
                throw new IOException(e);
            }
        } else if (anexos.containsKey(caminho)) {
            resposta = anexos.get(caminho);
            // Every stored object comes back as image/png, unlike S3, which returns the
            // Content-Type that was sent when the object was uploaded.
            troca.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            // A missing key gives 404 with an empty body, unlike S3, which answers with an XML
            // NoSuchKey error document.
            codigo = 404;
        }
        System.out.println("[servidor] " + troca.getRequestMethod() + " " + troca.getRequestURI() + (alvo != null ? " " + alvo : "") + " -> " + codigo);
        troca.sendResponseHeaders(codigo, resposta.length == 0 ? -1 : resposta.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(resposta);
        }
    }

    // corpo aws-chunked: "tamanho-hex;chunk-signature=...\r\n" + dados + "\r\n", ate o bloco de tamanho 0
    private static byte[] semBlocos(byte[] corpo) {
        ByteArrayOutputStream dados = new ByteArrayOutputStream();
        int i = 0;
        while (i < corpo.length) {
            int fim = i;
            while (corpo[fim] != '\r') fim++;
            String cabecalho = new String(corpo, i, fim - i, StandardCharsets.US_ASCII);
            int tamanho = Integer.parseInt(cabecalho.split(";")[0].trim(), 16);
            if (tamanho == 0) break;
            dados.write(corpo, fim + 2, tamanho);
            i = fim + 2 + tamanho + 2;
        }
        return dados.toByteArray();
    }

    // protocolos dos dados e os enviados
    private List<JsonNode> protocolos() throws IOException {
        List<JsonNode> todos = new ArrayList<>();
        ler("cadastro_protocolos.json").forEach(todos::add);
        todos.addAll(enviados);
        return todos;
    }

    private JsonNode beneficiario(String matricula) throws IOException {
        return ServidorStub.beneficiario(ler("usuarios.json"), "MATRI", matricula);
    }

    private static String titular(JsonNode beneficiario) {
        return beneficiario.path("TIT_MAT").asText(beneficiario.path("MATRI").asText());
    }

    private ServidorStub.Resposta sucesso(JsonNode item) {
        return ServidorStub.ok(mapper.createArrayNode().add(item));
    }

    private ServidorStub.Resposta recusa(String mensagem) {
        ObjectNode corpo = mapper.createObjectNode();
        corpo.put("status", false);
        corpo.put("mensagem", mensagem);
        corpo.putArray("criticas").addObject().put("codigo", "400").put("mensagem", mensagem);
        return new ServidorStub.Resposta(200, corpo);
    }

    private JsonNode ler(String arquivo) throws IOException {
        return ServidorStub.ler(pastaDados, arquivo);
    }
}
