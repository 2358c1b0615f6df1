// Substitui as chamadas de login e conta do servidor da operadora: dois fatores, primeiro acesso, senhas, inscricao.
package servidor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Rotas de login/conta sobre as contas de usuarios.json (login, senha, login_chave, id_operadora,
 * id_usuario, multi_fator, celulares, emails, codigo_token e o retorno do login). O que e criado ou
 * alterado (primeiro acesso, troca de senha) fica na memoria do servidor, sobre os dados do arquivo,
 * e vale para as chamadas seguintes. O codigo de confirmacao que o SMS/e-mail entregaria e o
 * codigo_token da conta.
 */
public class RotasLogin {

    private final ServidorStub servidor;
    private final ObjectMapper mapper = new ObjectMapper();
    // Contas criadas ou alteradas, por login normalizado
    private final Map<String, ObjectNode> contas = new ConcurrentHashMap<>();
    // id_usuario das contas que pediram um codigo (token) ainda nao usado
    private final Set<String> codigosPedidos = ConcurrentHashMap.newKeySet();
    // Inscricoes da mensageria: token do aparelho -> parametros da ultima inscricao
    public final Map<String, Map<String, String>> inscricoes = new ConcurrentHashMap<>();

    RotasLogin(ServidorStub servidor) {
        this.servidor = servidor;
    }

    void registrar(Map<String, ServidorStub.Rota> rotas) {
        rotas.put("POST /servicos/login/login", this::login);
        rotas.put("POST /servicos/login/token", this::token);
        rotas.put("POST /servicos/login/validarToken", this::validarToken);
        rotas.put("POST /servicos/login/criarAcesso", this::criarAcesso);
        rotas.put("POST /servicos/login/recuperarSenha", this::recuperarSenha);
        rotas.put("POST /servicos/login/trocarSenha", this::trocarSenha);
        rotas.put("POST /servicos/mensageria/inscricao", this::inscricao);
        rotas.put("GET /servicos/login/termoAceite", this::termoAceite);
    }

    /** Contas do arquivo com as criadas/alteradas por cima. */
    List<JsonNode> todas() throws IOException {
        List<JsonNode> lista = new ArrayList<>();
        Set<String> vistos = new HashSet<>();
        for (JsonNode conta : servidor.ler("usuarios.json")) {
            String chave = chave(conta.path("login").asText(""));
            vistos.add(chave);
            lista.add(contas.getOrDefault(chave, (ObjectNode) conta));
        }
        for (Map.Entry<String, ObjectNode> criada : contas.entrySet()) {
            if (!vistos.contains(criada.getKey())) {
                lista.add(criada.getValue());
            }
        }
        return lista;
    }

    private static String chave(String login) {
        return login.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
    }

    // POST login/login: LG_USR, LG_PSW[, LG_TYPE=5], id_operadora -> fatores da conta
    private ServidorStub.Resposta login(Map<String, String> p) throws IOException {
        JsonNode conta = servidor.conta(p.get("LG_USR"), p.get("id_operadora"));
        if (!ServidorStub.senhaConfere(conta, p)) {
            return fatores(false, null, "Usuário ou senha inválidos.");
        }
        ObjectNode data = mapper.createObjectNode();
        ArrayNode celulares = data.putArray("celulares");
        for (JsonNode celular : conta.path("celulares")) {
            String numero = celular.asText();
            celulares.addObject().put("phoneHash", hash(numero))
                    .put("phoneMask", "(" + numero.substring(0, 2) + ") *****-" + numero.substring(numero.length() - 4));
        }
        ArrayNode emails = data.putArray("emails");
        for (JsonNode email : conta.path("emails")) {
            String endereco = email.asText();
            emails.addObject().put("emailHash", hash(endereco)).put("emailMask", mascararEmail(endereco));
        }
        data.putObject("usuario").put("idUsuario", conta.path("id_usuario").asInt())
                .put("dtUltimoAcesso", conta.path("dt_ultimo_acesso").asText(null))
                .put("multiFatorAtivo", conta.path("multi_fator").asBoolean(false));
        return fatores(true, data, null);
    }

    // POST login/token: celular|email (hash de um contato da conta), idUsuario -> envia o codigo
    private ServidorStub.Resposta token(Map<String, String> p) throws IOException {
        String hash = p.containsKey("celular") ? p.get("celular") : p.get("email");
        JsonNode conta = porIdUsuario(p.get("idUsuario"));
        if (conta != null && hash != null) {
            for (JsonNode contato : conta.path(p.containsKey("celular") ? "celulares" : "emails")) {
                if (hash.equals(hash(contato.asText()))) {
                    codigosPedidos.add(p.get("idUsuario"));
                    System.out.println("[servidor] codigo de confirmacao enviado para " + contato.asText());
                    ObjectNode data = mapper.createObjectNode().put("sucesso", "true");
                    return fatores(true, data, null);
                }
            }
        }
        return fatores(false, null, "Contato não encontrado.");
    }

    // POST login/validarToken: o mesmo que acesso, com o codigo (token) pedido pela conta (idUsuario)
    private ServidorStub.Resposta validarToken(Map<String, String> p) throws IOException {
        JsonNode conta = porIdUsuario(p.get("idUsuario"));
        if (conta == null || !codigosPedidos.contains(p.get("idUsuario"))
                || !conta.path("codigo_token").asText("").equals(p.get("token"))) {
            return ServidorStub.critica("401", "Código inválido ou expirado.");
        }
        ServidorStub.Resposta resposta = servidor.acesso(p);
        if (resposta.corpo.path("status").asBoolean()) {
            codigosPedidos.remove(p.get("idUsuario"));
        }
        return resposta;
    }

    // POST login/criarAcesso: numero_cartao, documento, nascimento (yyyy-MM-dd), email, senha.
    // O beneficiario sem acesso com esse cartao, CPF e nascimento ganha uma conta cujo login e o e-mail.
    private ServidorStub.Resposta criarAcesso(Map<String, String> p) throws IOException {
        String email = p.getOrDefault("email", "");
        for (JsonNode conta : todas()) {
            for (JsonNode beneficiario : conta.path("retorno").path("beneficiarios")) {
                if (!confere(beneficiario, p)) {
                    continue;
                }
                if (!beneficiario.path("LOGIN").asText("").isEmpty() || servidor.conta(email, conta.path("id_operadora").asText()) != null) {
                    return ServidorStub.critica("409", "Este beneficiário já possui acesso.");
                }
                ObjectNode novo = beneficiario.deepCopy();
                novo.put("LOGIN", email).put("EMAIL", email);
                ObjectNode retorno = conta.path("retorno").deepCopy();
                retorno.putArray("beneficiarios").add(novo);
                ObjectNode criada = mapper.createObjectNode();
                criada.put("login", email).put("senha", p.getOrDefault("senha", ""))
                        .put("login_chave", UUID.randomUUID().toString().replace("-", ""))
                        .put("id_operadora", conta.path("id_operadora").asText())
                        .put("id_usuario", 5000 + contas.size());
                criada.set("retorno", retorno);
                contas.put(chave(email), criada);
                p.put("LG_USR", email);
                p.put("LG_PSW", p.get("senha"));
                p.put("id_operadora", conta.path("id_operadora").asText());
                p.remove("LG_TYPE");
                return servidor.acesso(p);
            }
        }
        return ServidorStub.critica("404", "Os dados informados não conferem com nenhum beneficiário.");
    }

    // POST login/recuperarSenha: id_operadora, numero_cartao, documento, nascimento -> e-mail da conta
    private ServidorStub.Resposta recuperarSenha(Map<String, String> p) throws IOException {
        for (JsonNode conta : todas()) {
            if (!conta.path("id_operadora").asText().equals(p.get("id_operadora"))) {
                continue;
            }
            for (JsonNode beneficiario : conta.path("retorno").path("beneficiarios")) {
                if (confere(beneficiario, p) && ServidorStub.mesmoLogin(beneficiario.path("LOGIN").asText(""), conta.path("login").asText())) {
                    String email = beneficiario.path("EMAIL").asText(conta.path("login").asText());
                    System.out.println("[servidor] instrucoes de nova senha enviadas para " + email);
                    return ServidorStub.ok(mapper.createArrayNode().add(mapper.createObjectNode().put("emailBeneficiario", mascararEmail(email))));
                }
            }
        }
        return ServidorStub.critica("404", "Não encontramos um acesso com os dados informados.");
    }

    // POST login/trocarSenha: senhaatual, novasenha, matricula (o LOGIN) -> a nova senha vale dai em diante
    private ServidorStub.Resposta trocarSenha(Map<String, String> p) throws IOException {
        for (JsonNode conta : todas()) {
            if (ServidorStub.mesmoLogin(conta.path("login").asText(""), p.getOrDefault("matricula", ""))) {
                if (!conta.path("senha").asText("").equals(p.get("senhaatual"))) {
                    return ServidorStub.critica("401", "A senha atual não confere.");
                }
                ObjectNode alterada = conta.deepCopy();
                alterada.put("senha", p.getOrDefault("novasenha", ""));
                for (JsonNode beneficiario : alterada.path("retorno").path("beneficiarios")) {
                    ((ObjectNode) beneficiario).remove("EXPIROU_SENHA");
                }
                contas.put(chave(conta.path("login").asText()), alterada);
                p.put("LG_USR", alterada.path("login").asText());
                p.put("LG_PSW", alterada.path("senha").asText());
                p.put("id_operadora", alterada.path("id_operadora").asText());
                p.remove("LG_TYPE");
                return servidor.acesso(p);
            }
        }
        return ServidorStub.critica("404", "Usuário não encontrado.");
    }

    // GET login/termoAceite?login=<CPF>: quem ja tem conta aceitou os termos ao criar o acesso
    private ServidorStub.Resposta termoAceite(Map<String, String> p) throws IOException {
        boolean aceito = false;
        for (JsonNode conta : todas()) {
            aceito |= ServidorStub.mesmoLogin(conta.path("login").asText(""), p.getOrDefault("login", ""));
        }
        return fatores(true, mapper.createObjectNode().put("removerTermoDeUso", String.valueOf(aceito)), null);
    }

    // POST mensageria/inscricao: token do aparelho, localizador (login), msaction ("1" = saida)
    private ServidorStub.Resposta inscricao(Map<String, String> p) {
        String token = p.get("token");
        if (token == null || token.isEmpty()) {
            return ServidorStub.critica("400", "Token ausente.");
        }
        inscricoes.put(token, p);
        System.out.println("[servidor] inscricao do token " + token + " msaction " + p.get("msaction") + " localizador " + p.get("localizador"));
        return new ServidorStub.Resposta(200, mapper.createObjectNode().put("status", true));
    }

    private JsonNode porIdUsuario(String idUsuario) throws IOException {
        for (JsonNode conta : todas()) {
            if (conta.has("id_usuario") && conta.path("id_usuario").asText().equals(idUsuario)) {
                return conta;
            }
        }
        return null;
    }

    private static boolean confere(JsonNode beneficiario, Map<String, String> p) {
        return beneficiario.path("MATRI").asText("").equals(p.get("numero_cartao"))
                && beneficiario.path("CPF").asText("").equals(p.get("documento"))
                && beneficiario.path("NASC").asText("").equals(p.get("nascimento"));
    }

    // Resposta do login em dois fatores: {"status", "data", "msg"}
    private ServidorStub.Resposta fatores(boolean status, JsonNode data, String msg) {
        ObjectNode corpo = mapper.createObjectNode().put("status", status);
        corpo.set("data", data);
        corpo.put("msg", msg);
        return new ServidorStub.Resposta(200, corpo);
    }

    private static String mascararEmail(String email) {
        int arroba = email.indexOf('@');
        return arroba < 1 ? email : email.charAt(0) + "****" + email.substring(arroba);
    }

    private static String hash(String valor) {
        try {
            StringBuilder texto = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(valor.getBytes(StandardCharsets.UTF_8))) {
                texto.append(String.format("%02x", b));
            }
            return texto.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
