// Substitui os servicos da rede descredenciada (rede_descredenciada_url) do guia medico.
package servidor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;

/**
 * Chamadas da rede descredenciada, calculadas de descredenciados.json: cada item e um prestador
 * bloqueado ("bloqueado", com os campos que o app le) com o seu substituto, se houver, o estado, os
 * planos (codigo_legado de planos.json), o tipo e a especialidade. Os filtros enviados (estado,
 * plano, tipoPrestador, especialidade, nome) restringem as opcoes, o resultado e o detalhe.
 */
class RotasDescredenciados {

    private static final String CAMINHO = "/servicos/descredenciados/";
    // Filtros na ordem da tela e o campo de cada um nos dados
    private static final List<String> ORDEM = List.of("estado", "plano", "tipoPrestador", "especialidade");
    private static final List<String> CAMPOS = List.of("uf", "planos", "codigo_tipo", "codigo_especialidade");

    private final ServidorStub servidor;
    private final ObjectMapper mapper;

    RotasDescredenciados(ServidorStub servidor, ObjectMapper mapper) {
        this.servidor = servidor;
        this.mapper = mapper;
    }

    void registrar(Map<String, ServidorStub.Rota> rotas) {
        rotas.put("GET " + CAMINHO + "opcoes", this::opcoes);
        rotas.put("GET " + CAMINHO + "resultados", this::resultados);
        rotas.put("GET " + CAMINHO + "detalhes", this::detalhes);
    }

    private static String normaliza(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static boolean vale(Map<String, String> p, String chave, String valor) {
        String pedido = p.get(chave);
        return pedido == null || pedido.isEmpty() || pedido.equals(valor);
    }

    /**
     * Itens da operadora que atendem os filtros enviados. As opcoes de um filtro ("opcoesDe") so
     * dependem dos filtros acima dele e nao do nome; o resultado (opcoesDe nulo) usa todos.
     */
    private List<JsonNode> filtra(Map<String, String> p, String opcoesDe) throws IOException {
        int acima = opcoesDe == null ? ORDEM.size() : ORDEM.indexOf(opcoesDe);
        List<JsonNode> lista = new ArrayList<>();
        for (JsonNode item : servidor.ler("descredenciados.json")) {
            boolean atende = vale(p, "id_operadora", item.path("id_operadora").asText());
            for (int i = 0; i < acima && i < ORDEM.size(); i++) {
                String chave = ORDEM.get(i);
                if (chave.equals("plano")) {
                    boolean temPlano = vale(p, "plano", null);
                    for (JsonNode codigo : item.path("planos")) {
                        temPlano |= codigo.asText().equals(p.get("plano"));
                    }
                    atende &= temPlano;
                } else {
                    atende &= vale(p, chave, item.path(CAMPOS.get(i)).asText());
                }
            }
            String nome = normaliza(p.get("nome"));
            if (atende && (opcoesDe != null || normaliza(item.path("bloqueado").path("nome").asText()).contains(nome)
                    || normaliza(item.path("substituto").path("nome").asText()).contains(nome))) {
                lista.add(item);
            }
        }
        return lista;
    }

    // opcoes?filtro=Estado|Plano|TipoPrestador|Especialidade: id, titulo e descricao, ordenados pelo titulo
    private ServidorStub.Resposta opcoes(Map<String, String> p) throws IOException {
        String filtro = p.getOrDefault("filtro", "");
        Map<String, String> planos = new TreeMap<>();
        Map<String, String> registros = new TreeMap<>();
        for (JsonNode plano : servidor.ler("planos.json")) {
            if (vale(p, "id_operadora", plano.path("id_operadora").asText())) {
                planos.put(plano.path("codigo_legado").asText(), plano.path("descricao").asText());
                registros.put(plano.path("codigo_legado").asText(), "ANS " + plano.path("registro_plano_ANS").asText());
            }
        }
        Map<String, String[]> opcoes = new TreeMap<>();
        Function<String[], String[]> op = o -> opcoes.putIfAbsent(normaliza(o[1]) + o[0], o);
        String chave = filtro.isEmpty() ? "" : Character.toLowerCase(filtro.charAt(0)) + filtro.substring(1);
        for (JsonNode item : filtra(p, chave)) {
            JsonNode bloqueado = item.path("bloqueado");
            switch (filtro) {
                case "Estado":
                    op.apply(new String[] {item.path("uf").asText(), item.path("nome_estado").asText(), null});
                    break;
                case "Plano":
                    for (JsonNode codigo : item.path("planos")) {
                        if (planos.containsKey(codigo.asText())) {
                            op.apply(new String[] {codigo.asText(), planos.get(codigo.asText()), registros.get(codigo.asText())});
                        }
                    }
                    break;
                case "TipoPrestador":
                    op.apply(new String[] {item.path("codigo_tipo").asText(), bloqueado.path("descricaoTipoPrestador").asText(), null});
                    break;
                case "Especialidade":
                    op.apply(new String[] {item.path("codigo_especialidade").asText(), bloqueado.path("descricaoEspecialidade").asText(), null});
                    break;
                default:
                    return new ServidorStub.Resposta(400, mapper.getNodeFactory().textNode("filtro desconhecido: " + filtro));
            }
        }
        ArrayNode lista = mapper.createArrayNode();
        for (String[] o : opcoes.values()) {
            lista.addObject().put("id", o[0]).put("title", o[1]).put("description", o[2]);
        }
        return new ServidorStub.Resposta(200, lista);
    }

    // resultados: os bloqueados (com o substituto) que atendem os filtros, pelo nome do bloqueado
    private ServidorStub.Resposta resultados(Map<String, String> p) throws IOException {
        Map<String, JsonNode> ordenados = new TreeMap<>();
        for (JsonNode item : filtra(p, null)) {
            ObjectNode par = mapper.createObjectNode();
            par.set("bloqueado", item.path("bloqueado"));
            if (item.has("substituto")) {
                par.set("substituto", item.path("substituto"));
            }
            ordenados.put(normaliza(item.path("bloqueado").path("nome").asText()) + ordenados.size(), par);
        }
        ObjectNode corpo = mapper.createObjectNode();
        corpo.putObject("sumario").putArray("itens").addAll(ordenados.values());
        return new ServidorStub.Resposta(200, corpo);
    }

    // detalhes?cpfCnpj=: os nomes dos planos dos itens em que o prestador e o bloqueado ou o substituto
    private ServidorStub.Resposta detalhes(Map<String, String> p) throws IOException {
        TreeSet<String> codigos = new TreeSet<>();
        for (JsonNode item : filtra(p, "estado")) {
            String cpf = p.getOrDefault("cpfCnpj", "");
            if (cpf.equals(item.path("bloqueado").path("cpfCnpj").asText()) || cpf.equals(item.path("substituto").path("cpfCnpj").asText())) {
                item.path("planos").forEach(c -> codigos.add(c.asText()));
            }
        }
        ArrayNode lista = mapper.createArrayNode();
        for (JsonNode plano : servidor.ler("planos.json")) {
            if (vale(p, "id_operadora", plano.path("id_operadora").asText()) && codigos.contains(plano.path("codigo_legado").asText())) {
                lista.add(plano.path("descricao").asText());
            }
        }
        return new ServidorStub.Resposta(200, lista);
    }
}
