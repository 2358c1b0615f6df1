// Substitui os servidores da operadora (configurador e servicos) no start e nos testes: HTTP em 127.0.0.1, dados em JSON.
package servidor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Servidor que faz o trabalho do configurador e dos servicos da operadora: cada resposta e calculada
 * a partir do pedido e dos arquivos JSON da pasta de dados (lidos a cada pedido, para que um teste
 * possa trocar os dados).
 * <p>
 * Arquivos: configuracoes.json ({"chave": {configuracao}}), operadoras.json, contatos.json e
 * planos.json (listas; os parametros do pedido que tem o nome de um campo filtram a lista),
 * usuarios.json (contas do login: login, senha, login_chave, id_operadora e o retorno
 * do login; as demais chamadas de login e conta estao em RotasLogin) e carteirinha_layouts.json (layouts das carteirinhas por operadora e nickname).
 */
public class ServidorStub {

    /** Uma chamada do servidor: recebe os parametros do pedido e devolve a resposta. */
    interface Rota {
        Resposta atender(Map<String, String> parametros) throws IOException;
    }

    /** Codigo HTTP e corpo JSON de uma resposta. */
    static class Resposta {
        final int codigo;
        final JsonNode corpo;
        // corpo de outro tipo (pagina HTML, PDF) no lugar do JSON
        byte[] bytes;
        String tipo;

        Resposta(int codigo, JsonNode corpo) {
            this.codigo = codigo;
            this.corpo = corpo;
        }
    }

    private static final String MARCA_BASE = "{{base}}";
    /** Parametro presente quando o pedido veio com corpo JSON. */
    static final String JSON = "corpo-json";

    private final File pastaDados;
    private static final ObjectMapper mapper = new ObjectMapper();
    // "METODO /caminho" -> rota
    private final Map<String, Rota> rotas = new LinkedHashMap<>();
    private HttpServer servidor;
    private ExecutorService executor;
    private String base;
    // Chamadas de login e conta (dois fatores, primeiro acesso, senhas, inscricao)
    public final RotasLogin rotasLogin = new RotasLogin(this);
    private final RotasCadastro rotasCadastro;
    // Mensageria, chat, boletim digital e etapa extra do reembolso
    public final RotasMensagens rotasMensagens = new RotasMensagens(this);

    public ServidorStub(File pastaDados) {
        this.pastaDados = pastaDados;
        rotas.put("GET /configurador/configuracao", this::configuracao);
        rotas.put("GET /servicos/operadora", p -> lista("operadoras.json", p));
        rotas.put("GET /servicos/contatos", p -> lista("contatos.json", p));
        rotas.put("GET /servicos/planos", p -> lista("planos.json", p));
        rotas.put("GET /servicos/carrossel", p -> lista("carrossel.json", p));
        rotas.put("POST /servicos/login/acesso", this::acesso);
        rotas.put("GET /servicos/carteirinha/layout/listar", this::layoutsCarteirinha);
        rotas.put("GET /servicos/subplanos", p -> lista("subplanos.json", p));
        new RotasGuia(pastaDados, mapper).registrar(rotas);
        new RotasDescredenciados(this, mapper).registrar(rotas);
        rotasLogin.registrar(rotas);
        rotasMensagens.registrar(rotas);
        new RotasDashboard(pastaDados).registrar(rotas);
        RotasFinanceiro.registrar(rotas, this::ler);
        new RotasConteudo(pastaDados, this::getBase).registra(rotas);
        rotasCadastro = new RotasCadastro(pastaDados, this::getBase);
        rotasCadastro.registrar(rotas);
        new RotasDeclaracao(this::ler).registrar(rotas);
    }

    /** Pasta de dados: propriedade "servidor.dados" ou stubs/server/dados (relativa a raiz do projeto). */
    public static File pastaPadrao() {
        return new File(System.getProperty("servidor.dados", "stubs/server/dados"));
    }

    /** Abre o servidor em 127.0.0.1 numa porta livre e devolve a porta. */
    public int iniciar() throws IOException {
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "servidor-stub");
            t.setDaemon(true);
            return t;
        });
        servidor.setExecutor(executor);
        servidor.createContext("/", this::tratar);
        servidor.createContext("/servicos/arquivos/", this::arquivo);
        new RotasCarteirinha(pastaDados, this::getBase).registrar(servidor);
        new RotasAutorizacao(pastaDados, this::getBase).registrar(servidor);
        rotasCadastro.registrar(servidor);
        servidor.start();
        int porta = servidor.getAddress().getPort();
        base = "http://127.0.0.1:" + porta + "/";
        return porta;
    }

    /** Endereco do servidor, terminado em "/". */
    public String getBase() {
        return base;
    }

    public void parar() {
        if (servidor != null) {
            servidor.stop(0);
            executor.shutdownNow();
            servidor = null;
        }
    }

    private void tratar(HttpExchange troca) throws IOException {
        Resposta resposta;
        try {
            String caminho = troca.getRequestURI().getPath();
            Rota rota = rotas.get(troca.getRequestMethod() + " " + caminho);
            if (rota == null) {
                resposta = erro(404, "Servico nao encontrado: " + troca.getRequestMethod() + " " + caminho);
            } else {
                Map<String, String> parametros = parametros(troca.getRequestURI().getRawQuery());
                String tipo = troca.getRequestHeaders().getFirst("Content-Type");
                if (tipo != null && tipo.startsWith("application/x-www-form-urlencoded")) {
                    parametros.putAll(parametros(lerTexto(troca.getRequestBody())));
                } else if (tipo != null && tipo.startsWith("application/json")) {
                    // corpo JSON (Retrofit): cada campo de primeiro nivel vira um parametro
                    parametros.put(JSON, "1");
                    mapper.readTree(troca.getRequestBody()).fields().forEachRemaining(campo -> parametros.put(campo.getKey(),
                            campo.getValue().isValueNode() ? campo.getValue().asText() : campo.getValue().toString()));
                }
                resposta = rota.atender(parametros);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resposta = erro(500, e.toString());
        }
        // um texto sai como texto puro (o corpo do e-mail de notifica_inconsistencia.php)
        byte[] corpo = resposta.bytes != null ? resposta.bytes : resposta.corpo.isTextual()
                ? resposta.corpo.asText().getBytes(StandardCharsets.UTF_8) : mapper.writeValueAsBytes(resposta.corpo);
        System.out.println("[servidor] " + troca.getRequestMethod() + " " + troca.getRequestURI() + " -> " + resposta.codigo);
        troca.getResponseHeaders().set("Content-Type", resposta.tipo != null ? resposta.tipo : "application/json; charset=utf-8");
        troca.sendResponseHeaders(resposta.codigo, corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }

    // GET servicos/arquivos/<caminho>: o arquivo arquivos/<caminho> da pasta de dados (as imagens do carrossel)
    private void arquivo(HttpExchange troca) throws IOException {
        File arquivo = new File(pastaDados, troca.getRequestURI().getPath().substring("/servicos/".length()));
        if (!arquivo.isFile()) {
            RotasAutorizacao.responder(troca, 404, "application/json", mapper.writeValueAsBytes(erro(404, "Arquivo nao encontrado").corpo));
            return;
        }
        String tipo = URLConnection.guessContentTypeFromName(arquivo.getName());
        RotasAutorizacao.responder(troca, 200, tipo != null ? tipo : "application/octet-stream", Files.readAllBytes(arquivo.toPath()));
    }

    // GET configurador/configuracao?chave=&plataforma=&versao=
    private Resposta configuracao(Map<String, String> parametros) throws IOException {
        JsonNode configuracoes = ler("configuracoes.json");
        String chave = parametros.get("chave");
        JsonNode configuracao = chave == null ? null : configuracoes.get(chave);
        if (configuracao == null || !configuracao.isObject()) {
            return erro(404, "Configuracao nao encontrada: " + chave);
        }
        JsonNode minima = configuracao.get("versao_minima_android");
        String versao = parametros.get("versao");
        if (minima != null && !minima.asText().isEmpty() && versao != null) {
            try {
                if (Integer.parseInt(versao.trim()) < Integer.parseInt(minima.asText().trim())) {
                    return erro(426, "Versao " + versao + " abaixo da minima " + minima.asText());
                }
            } catch (NumberFormatException e) {
                return erro(400, "Versao invalida: " + versao);
            }
        }
        return new Resposta(200, trocarBase(configuracao.deepCopy()));
    }

    // POST login/acesso (formulario): LG_USR, LG_PSW, LG_TYPE ("5" = senha guardada, a login_chave), id_operadora
    Resposta acesso(Map<String, String> parametros) throws IOException {
        JsonNode conta = conta(parametros.get("LG_USR"), parametros.get("id_operadora"));
        if (!senhaConfere(conta, parametros)) {
            return critica("401", "Usuário ou senha inválidos.");
        }
        String login = conta.get("login").asText();
        System.out.println("[servidor] acesso de " + login + " LG_TOKEN " + parametros.get("LG_TOKEN"));
        ObjectNode retorno = conta.has("retorno") ? (ObjectNode) conta.get("retorno").deepCopy() : mapper.createObjectNode();
        // A chave do acesso vai no beneficiario da conta; o aplicativo a guarda como senha
        for (JsonNode beneficiario : retorno.path("beneficiarios")) {
            if (mesmoLogin(beneficiario.path("LOGIN").asText(""), login)) {
                ((ObjectNode) beneficiario).put("LOGIN_CHAVE", conta.path("login_chave").asText(""));
            }
        }
        return ok(mapper.createArrayNode().add(retorno));
    }

    // LG_PSW confere com a senha da conta, ou com a login_chave quando LG_TYPE e "5" (senha guardada)
    static boolean senhaConfere(JsonNode conta, Map<String, String> parametros) {
        String esperada = conta == null ? null
                : conta.path("5".equals(parametros.get("LG_TYPE")) ? "login_chave" : "senha").asText(null);
        return esperada != null && esperada.equals(parametros.get("LG_PSW"));
    }

    // GET carteirinha/layout/listar?id_operadora=&nicknames=A,B: layouts da operadora com esses nicknames
    private Resposta layoutsCarteirinha(Map<String, String> parametros) throws IOException {
        List<String> nicknames = new ArrayList<>();
        for (String nickname : parametros.getOrDefault("nicknames", "").split(",")) {
            if (!nickname.trim().isEmpty()) {
                nicknames.add(nickname.trim().toUpperCase(Locale.ROOT));
            }
        }
        ArrayNode encontrados = mapper.createArrayNode();
        for (JsonNode layout : ler("carteirinha_layouts.json")) {
            if (layout.path("id_operadora").asText().equals(parametros.get("id_operadora"))
                    && nicknames.contains(layout.path("nickname").asText().toUpperCase(Locale.ROOT))) {
                encontrados.add(layout);
            }
        }
        return ok(encontrados);
    }

    // Conta de usuarios.json com esse login (so letras e numeros, sem caixa) na operadora; null se nao houver
    JsonNode conta(String login, String idOperadora) throws IOException {
        if (login == null || idOperadora == null) {
            return null;
        }
        for (JsonNode conta : rotasLogin.todas()) {
            if (mesmoLogin(conta.path("login").asText(""), login)
                    && conta.path("id_operadora").asText().equals(idOperadora)) {
                return conta;
            }
        }
        return null;
    }

    static boolean mesmoLogin(String a, String b) {
        return a.replaceAll("[^A-Za-z0-9]", "").equalsIgnoreCase(b.replaceAll("[^A-Za-z0-9]", ""));
    }

    // Sucesso do servico: {"status":true,"data":data}
    static Resposta ok(JsonNode data) {
        ObjectNode corpo = JsonNodeFactory.instance.objectNode().put("status", true);
        corpo.set("data", data);
        return new Resposta(200, corpo);
    }

    // Recusa do servico: {"status":false,"criticas":[{"codigo","mensagem"}]} (sem codigo quando null)
    static Resposta critica(String codigo, String mensagem) {
        ObjectNode corpo = JsonNodeFactory.instance.objectNode().put("status", false);
        ObjectNode item = corpo.putArray("criticas").addObject();
        if (codigo != null) {
            item.put("codigo", codigo);
        }
        item.put("mensagem", mensagem);
        return new Resposta(200, corpo);
    }

    // Lista do arquivo filtrada pelos parametros que tem nome de campo: {"status":true,"data":[...]}
    private Resposta lista(String arquivo, Map<String, String> parametros) throws IOException {
        JsonNode itens = ler(arquivo);
        ArrayNode encontrados = mapper.createArrayNode();
        for (JsonNode item : itens) {
            if (confere(itens, item, parametros)) {
                encontrados.add(item);
            }
        }
        return ok(encontrados);
    }

    // Um parametro filtra quando algum item da lista tem um campo com o seu nome.
    private boolean confere(JsonNode itens, JsonNode item, Map<String, String> parametros) {
        for (Map.Entry<String, String> parametro : parametros.entrySet()) {
            if (campoDaLista(itens, parametro.getKey())) {
                JsonNode valor = item.get(parametro.getKey());
                if (valor == null || !valor.asText().equals(parametro.getValue())) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean campoDaLista(JsonNode itens, String campo) {
        for (JsonNode item : itens) {
            if (item.has(campo)) {
                return true;
            }
        }
        return false;
    }

    // Troca {{base}} pelo endereco deste servidor em todos os textos.
    private JsonNode trocarBase(JsonNode no) {
        if (no.isObject()) {
            ObjectNode objeto = (ObjectNode) no;
            Iterator<Map.Entry<String, JsonNode>> campos = objeto.fields();
            while (campos.hasNext()) {
                Map.Entry<String, JsonNode> campo = campos.next();
                campo.setValue(trocarBase(campo.getValue()));
            }
        } else if (no.isArray()) {
            ArrayNode lista = (ArrayNode) no;
            for (int i = 0; i < lista.size(); i++) {
                lista.set(i, trocarBase(lista.get(i)));
            }
        } else if (no.isTextual() && no.asText().contains(MARCA_BASE)) {
            return new TextNode(no.asText().replace(MARCA_BASE, base));
        }
        return no;
    }

    JsonNode ler(String arquivo) throws IOException {
        return ler(pastaDados, arquivo);
    }

    // um arquivo da pasta de dados; o que falta e lido como vazio
    static JsonNode ler(File pastaDados, String arquivo) throws IOException {
        File f = new File(pastaDados, arquivo);
        if (!f.exists()) {
            return arquivo.equals("configuracoes.json") ? mapper.createObjectNode() : mapper.createArrayNode();
        }
        return mapper.readTree(f);
    }

    // o beneficiario de usuarios.json cujo campo tem o valor dado, ou null
    static JsonNode beneficiario(JsonNode usuarios, String campo, String valor) {
        for (JsonNode conta : usuarios) {
            for (JsonNode beneficiario : conta.path("retorno").path("beneficiarios")) {
                if (valor != null && !valor.isEmpty() && valor.equals(beneficiario.path(campo).asText())) {
                    return beneficiario;
                }
            }
        }
        return null;
    }

    // Erro com o codigo HTTP dado: {"status":false,"mensagem":...}
    static Resposta erro(int codigo, String mensagem) {
        return new Resposta(codigo, JsonNodeFactory.instance.objectNode().put("status", false).put("mensagem", mensagem));
    }

    private static Map<String, String> parametros(String texto) {
        Map<String, String> parametros = new LinkedHashMap<>();
        if (texto == null || texto.isEmpty()) {
            return parametros;
        }
        for (String par : texto.split("&")) {
            if (par.isEmpty()) {
                continue;
            }
            int igual = par.indexOf('=');
            String nome = igual < 0 ? par : par.substring(0, igual);
            String valor = igual < 0 ? "" : par.substring(igual + 1);
            parametros.put(URLDecoder.decode(nome, StandardCharsets.UTF_8), URLDecoder.decode(valor, StandardCharsets.UTF_8));
        }
        return parametros;
    }

    private static String lerTexto(InputStream entrada) throws IOException {
        return new String(entrada.readAllBytes(), StandardCharsets.UTF_8);
    }
}
