// Substitui os servicos do guia medico (rede credenciada) e a geocodificacao reversa do servico de mapas.
package servidor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Chamadas do guia medico, calculadas a partir de prestadores.json: cada item e um endereco de
 * atendimento de um prestador (cpf_cnpj + sequencial_endereco), com os campos que o app le e as
 * listas "planos" (codigo_legado dos planos aceitos), "horarios" e "corpo_clinico".
 * Os estados, cidades, bairros, tipos, especialidades e subespecialidades sao os dos prestadores
 * que atendem os criterios enviados. As inconsistencias informadas ficam guardadas em memoria.
 */
class RotasGuia {

    private static final String ARQUIVO = "prestadores.json";
    // Campos internos dos dados, que nao vao para o app como campos do prestador
    private static final Set<String> INTERNOS = Set.of("planos", "horarios", "corpo_clinico", "cod_subespec", "nome_estado");

    private final File pastaDados;
    private final ObjectMapper mapper;
    private final List<Map<String, String>> inconsistencias = Collections.synchronizedList(new ArrayList<>());

    RotasGuia(File pastaDados, ObjectMapper mapper) {
        this.pastaDados = pastaDados;
        this.mapper = mapper;
    }

    void registrar(Map<String, ServidorStub.Rota> rotas) {
        rotas.put("GET /servicos/estados.php", p -> distintos(p, "estados", false, "uf:uf_estado", "nome:nome_estado"));
        rotas.put("GET /servicos/cidades.php", p -> distintos(p, "cidades", false, "codigo_IBGE:id_cidade", "nome:nome_cidade"));
        rotas.put("GET /servicos/bairros.php", p -> distintos(p, "bairros", false, "bairro:bairro", "lat:latitude", "lon:longitude"));
        rotas.put("GET /servicos/tipo_prestador.php", p -> distintos(p, "tipo_prestador", true, "classe:classe", "descricao:tipo_prestador"));
        rotas.put("GET /servicos/especialidades.php", this::especialidades);
        rotas.put("GET /servicos/sub_especialidades.php", p -> distintos(p, "sub_especialidade", true, "cod_legado:cod_subespec", "descricao:subespec"));
        rotas.put("GET /servicos/prestadores.php", this::prestadores);
        rotas.put("GET /servicos/horario_prestador.php", p -> doEndereco(p, "horarios", "horario_prestador"));
        rotas.put("GET /servicos/corpo_clinico_cpf.php", p -> doEndereco(p, "corpo_clinico", "corpo_clinico"));
        rotas.put("GET /servicos/outras_especialidades_cpf.php", this::outrasEspecialidades);
        rotas.put("GET /servicos/outros_planos.php", this::outrosPlanos);
        rotas.put("POST /servicos/notifica_inconsistencia.php", this::inconsistencia);
        rotas.put("GET /maps/api/geocode/json", this::geocodificacao);
    }

    /** Inconsistencias recebidas, na ordem de chegada. */
    List<Map<String, String>> getInconsistencias() {
        return inconsistencias;
    }

    // Operadora e plano do pedido, com os nomes que cada servico usa
    private static String param(Map<String, String> p, String... nomes) {
        for (String nome : nomes) {
            String valor = p.get(nome);
            if (valor != null && !valor.trim().isEmpty()) {
                return valor.trim();
            }
        }
        return null;
    }

    private static String texto(JsonNode item, String campo) {
        return item.path(campo).asText("");
    }

    private static String normaliza(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    private static boolean vazio(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Prestadores da operadora e do plano que atendem os criterios enviados (cada criterio so filtra quando vem). */
    private List<JsonNode> filtra(Map<String, String> p, boolean usaTipoEEspecialidade) throws IOException {
        String operadora = param(p, "id_operadora", "id_operadoras", "ope");
        String plano = param(p, "plan", "id_plano");
        String estado = param(p, "id_estados");
        String cidade = param(p, "id_cidades");
        String bairro = param(p, "bairro");
        String raio = param(p, "raio");
        List<Predicate<JsonNode>> regras = new ArrayList<>();
        regras.add(i -> operadora == null || texto(i, "id_operadora").equals(operadora));
        regras.add(i -> plano == null || contem(i.path("planos"), plano));
        regras.add(i -> estado == null || texto(i, "uf_estado").equalsIgnoreCase(estado));
        regras.add(i -> cidade == null || texto(i, "id_cidade").equals(cidade));
        regras.add(i -> bairro == null || normaliza(texto(i, "bairro")).equals(normaliza(bairro)));
        if (raio != null && param(p, "lat") != null && param(p, "lon") != null && cidade == null) {
            double lat = Double.parseDouble(p.get("lat")), lon = Double.parseDouble(p.get("lon")), km = Double.parseDouble(raio);
            regras.add(i -> distanciaKm(lat, lon, i) <= km);
        }
        if (usaTipoEEspecialidade) {
            String tipo = param(p, "tip");
            String espec = param(p, "espec");
            String subespec = param(p, "subespec");
            regras.add(i -> tipo == null || texto(i, "classe").equals(tipo));
            regras.add(i -> espec == null || texto(i, "id_especialidade").equals(espec));
            regras.add(i -> subespec == null || texto(i, "cod_subespec").equals(subespec));
        }
        String nome = param(p, "nome");
        regras.add(i -> nome == null || normaliza(texto(i, "nome_prestador")).contains(normaliza(nome)));
        String qualificacoes = param(p, "qualificacoes");
        regras.add(i -> qualificacoes == null || temTodas(texto(i, "qualificacoes"), qualificacoes));
        regras.add(i -> p.get("acessibilidade") == null || "S".equals(texto(i, "acessibilidade")));
        regras.add(i -> p.get("atend_24_horas") == null || "S".equals(texto(i, "atend_24_horas")));

        List<JsonNode> encontrados = new ArrayList<>();
        for (JsonNode item : lerPrestadores()) {
            if (regras.stream().allMatch(r -> r.test(item))) {
                encontrados.add(item);
            }
        }
        return encontrados;
    }

    private static boolean contem(JsonNode lista, String valor) {
        for (JsonNode v : lista) {
            if (v.asText().equals(valor)) {
                return true;
            }
        }
        return false;
    }

    private static boolean temTodas(String doPrestador, String pedidas) {
        Set<String> tem = new LinkedHashSet<>(List.of(doPrestador.toUpperCase(Locale.ROOT).split("\\s*,\\s*")));
        for (String q : pedidas.toUpperCase(Locale.ROOT).split("\\s*,\\s*")) {
            if (!q.isEmpty() && !tem.contains(q)) {
                return false;
            }
        }
        return true;
    }

    private static double distanciaKm(double lat, double lon, JsonNode item) {
        double lat2 = item.path("latitude").asDouble(), lon2 = item.path("longitude").asDouble();
        double dLat = Math.toRadians(lat2 - lat), dLon = Math.toRadians(lon2 - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Lista sem repeticao dos campos dos prestadores filtrados, ordenada pelo ultimo campo de texto
     * ("nome_app:campo_dados"); itens sem o primeiro campo ficam de fora.
     */
    private ServidorStub.Resposta distintos(Map<String, String> p, String chave, boolean usaTipoEEspecialidade, String... campos) throws IOException {
        Map<String, ObjectNode> vistos = new LinkedHashMap<>();
        for (JsonNode item : filtra(p, usaTipoEEspecialidade)) {
            String id = texto(item, campos[0].split(":")[1]);
            if (id.isEmpty() || vistos.containsKey(id)) {
                continue;
            }
            ObjectNode saida = mapper.createObjectNode();
            for (String campo : campos) {
                String[] nomes = campo.split(":");
                saida.put(nomes[0], texto(item, nomes[1]));
            }
            vistos.put(id, saida);
        }
        List<ObjectNode> lista = new ArrayList<>(vistos.values());
        String ordem = campos[campos.length > 2 ? 0 : 1].split(":")[0];
        lista.sort((a, b) -> normaliza(a.path(ordem).asText()).compareTo(normaliza(b.path(ordem).asText())));
        return resposta(chave, lista);
    }

    // especialidades.php: como distintos, com "subspec" = quantas subespecialidades a especialidade tem
    private ServidorStub.Resposta especialidades(Map<String, String> p) throws IOException {
        Map<String, Set<String>> subs = new LinkedHashMap<>();
        Map<String, String> nomes = new LinkedHashMap<>();
        for (JsonNode item : filtra(p, true)) {
            String cbo = texto(item, "id_especialidade");
            if (cbo.isEmpty()) {
                continue;
            }
            nomes.putIfAbsent(cbo, texto(item, "especialidade"));
            subs.computeIfAbsent(cbo, k -> new LinkedHashSet<>());
            if (!texto(item, "cod_subespec").isEmpty()) {
                subs.get(cbo).add(texto(item, "cod_subespec"));
            }
        }
        List<ObjectNode> lista = new ArrayList<>();
        for (Map.Entry<String, String> e : nomes.entrySet()) {
            ObjectNode saida = mapper.createObjectNode();
            saida.put("codigo_CBO", e.getKey());
            saida.put("descricao", e.getValue());
            saida.put("subspec", String.valueOf(subs.get(e.getKey()).size()));
            lista.add(saida);
        }
        lista.sort((a, b) -> normaliza(a.path("descricao").asText()).compareTo(normaliza(b.path("descricao").asText())));
        return resposta("especialidade", lista);
    }

    // prestadores.php: a busca; cada prestador sai com o plano pedido em id_plano
    private ServidorStub.Resposta prestadores(Map<String, String> p) throws IOException {
        List<ObjectNode> lista = new ArrayList<>();
        for (JsonNode item : filtra(p, true)) {
            lista.add(prestador(item, param(p, "plan", "id_plano")));
        }
        lista.sort((a, b) -> normaliza(a.path("nome_prestador").asText()).compareTo(normaliza(b.path("nome_prestador").asText())));
        return resposta("prestadores", lista);
    }

    private ObjectNode prestador(JsonNode item, String plano) {
        ObjectNode saida = mapper.createObjectNode();
        item.fields().forEachRemaining(e -> {
            if (!INTERNOS.contains(e.getKey())) {
                saida.put(e.getKey(), e.getValue().asText());
            }
        });
        if (plano != null) {
            saida.put("id_plano", plano);
        }
        return saida;
    }

    // Os enderecos do prestador (cpf_cnpj) na operadora; com sequencial, so aquele endereco
    private List<JsonNode> enderecos(Map<String, String> p, String... nomesSequencial) throws IOException {
        String operadora = param(p, "id_operadoras", "ope", "id_operadora");
        String cpf = param(p, "cpf_cnpj");
        String sequencial = param(p, nomesSequencial);
        List<JsonNode> lista = new ArrayList<>();
        for (JsonNode item : lerPrestadores()) {
            if (texto(item, "cpf_cnpj").equals(cpf) && (operadora == null || texto(item, "id_operadora").equals(operadora))
                    && (sequencial == null || texto(item, "sequencial_endereco").equals(sequencial))) {
                lista.add(item);
            }
        }
        return lista;
    }

    // horario_prestador.php e corpo_clinico_cpf.php: a lista guardada no endereco do prestador
    private ServidorStub.Resposta doEndereco(Map<String, String> p, String campo, String chave) throws IOException {
        List<JsonNode> lista = new ArrayList<>();
        Set<String> vistos = new LinkedHashSet<>();
        for (JsonNode item : enderecos(p, "sq_end", "seq_end")) {
            for (JsonNode valor : item.path(campo)) {
                if (vistos.add(valor.toString())) {
                    lista.add(valor);
                }
            }
        }
        return resposta(chave, lista);
    }

    // outras_especialidades_cpf.php: as especialidades dos enderecos do prestador no plano, menos a do endereco aberto
    private ServidorStub.Resposta outrasEspecialidades(Map<String, String> p) throws IOException {
        String plano = param(p, "plan", "id_plano");
        String sequencial = param(p, "seq");
        String tipo = param(p, "tip");
        List<ObjectNode> lista = new ArrayList<>();
        for (JsonNode item : enderecos(p)) {
            if ((plano == null || contem(item.path("planos"), plano)) && !texto(item, "sequencial_endereco").equals(sequencial)
                    && (tipo == null || texto(item, "classe").equals(tipo))) {
                ObjectNode saida = mapper.createObjectNode();
                saida.put("descricao", texto(item, "especialidade"));
                saida.put("dsEndereco", texto(item, "endereco") + ", " + texto(item, "numero") + " - " + texto(item, "bairro")
                        + " - " + texto(item, "nome_cidade") + "/" + texto(item, "uf_estado"));
                lista.add(saida);
            }
        }
        return resposta("outras_especialidades", lista);
    }

    // outros_planos.php: os planos (planos.json) que o prestador aceita, menos o plano da busca
    private ServidorStub.Resposta outrosPlanos(Map<String, String> p) throws IOException {
        String operadora = param(p, "id_operadoras", "ope");
        String plano = param(p, "plan", "id_plano");
        Set<String> codigos = new LinkedHashSet<>();
        for (JsonNode item : enderecos(p, "seq_end", "&seq_end")) {
            item.path("planos").forEach(c -> codigos.add(c.asText()));
        }
        codigos.remove(plano);
        List<JsonNode> lista = new ArrayList<>();
        for (JsonNode item : ler("planos.json")) {
            if (texto(item, "id_operadora").equals(operadora) && codigos.contains(texto(item, "codigo_legado"))) {
                ObjectNode saida = ((ObjectNode) item).deepCopy();
                saida.put("descricao_simples", texto(item, "descricao"));
                lista.add(saida);
            }
        }
        return resposta("outros_planos", lista);
    }

    // notifica_inconsistencia.php: guarda o aviso e devolve o texto do e-mail que o app envia
    private ServidorStub.Resposta inconsistencia(Map<String, String> p) {
        inconsistencias.add(new LinkedHashMap<>(p));
        StringBuilder corpo = new StringBuilder("Inconsistência informada no guia médico (protocolo ")
                .append(inconsistencias.size()).append(")\n")
                .append("Prestador: ").append(p.getOrDefault("nome", "")).append(" - ").append(p.getOrDefault("cpf_cnpj", "")).append('\n')
                .append("Endereço: ").append(p.getOrDefault("endereco", "")).append(", ").append(p.getOrDefault("numero", ""))
                .append(" - ").append(p.getOrDefault("bairro", "")).append(" - ").append(p.getOrDefault("ds_cidade", "")).append('\n')
                .append("Itens:");
        String[][] itens = {{"fg_endereco", "endereço"}, {"fg_telefone", "telefone"}, {"fg_email", "e-mail"},
                {"fg_mapa", "mapa"}, {"fg_site", "site"}, {"fg_nao_responde_tel", "telefone não atende"}};
        for (String[] item : itens) {
            if ("1".equals(p.get(item[0]))) {
                corpo.append(' ').append(item[1]).append(';');
            }
        }
        if (!vazio(p.get("observacao"))) {
            corpo.append("\nComentário: ").append(p.get("observacao"));
        }
        return new ServidorStub.Resposta(200, mapper.getNodeFactory().textNode(corpo.toString()));
    }

    // Geocodificacao reversa (latlng=lat,lon): o bairro de prestador mais proximo, como o servico de mapas responde
    private ServidorStub.Resposta geocodificacao(Map<String, String> p) throws IOException {
        ObjectNode corpo = mapper.createObjectNode();
        ArrayNode resultados = corpo.putArray("results");
        // Only latlng is read here; the key and any other query parameters are ignored, whereas
        // the Google Geocoding API refuses a request without a valid key (REQUEST_DENIED).
        String[] latlng = p.getOrDefault("latlng", "").split(",");
        JsonNode perto = null;
        // A missing latlng, or one that does not split into exactly two parts, gives ZERO_RESULTS
        // in this stub, while the Google service reports INVALID_REQUEST for a missing or
        // malformed latlng; two parts that are not numbers make Double.parseDouble throw
        // NumberFormatException instead of producing a status.
        if (latlng.length == 2) {
            double lat = Double.parseDouble(latlng[0].trim()), lon = Double.parseDouble(latlng[1].trim());
            // The Google service resolves the point against its own map data, but this stub picks
            // the provider address in prestadores.json nearest by distanciaKm, across every
            // operator; with an empty file the answer is ZERO_RESULTS.
            for (JsonNode item : lerPrestadores()) {
                if (perto == null || distanciaKm(lat, lon, item) < distanciaKm(lat, lon, perto)) {
                    perto = item;
                }
            }
        }
        if (perto != null) {
            // At most one result is sent, and it carries only formatted_address, built from the
            // nearest provider's bairro, nome_cidade and uf_estado; the Google API usually returns
            // several results, each also with address_components, geometry, place_id and types, so
            // code that reads those fields finds nothing in this stub.
            resultados.addObject().put("formatted_address", texto(perto, "bairro") + ", " + texto(perto, "nome_cidade")
                    + " - " + texto(perto, "uf_estado") + ", Brasil");
        }
        corpo.put("status", perto != null ? "OK" : "ZERO_RESULTS");
        return new ServidorStub.Resposta(200, corpo);
    }

    private ServidorStub.Resposta resposta(String chave, List<? extends JsonNode> lista) {
        ObjectNode corpo = mapper.createObjectNode();
        corpo.putArray(chave).addAll(lista);
        return new ServidorStub.Resposta(200, corpo);
    }

    private JsonNode lerPrestadores() throws IOException {
        return ler(ARQUIVO);
    }

    private JsonNode ler(String arquivo) throws IOException {
        return ServidorStub.ler(pastaDados, arquivo);
    }
}
