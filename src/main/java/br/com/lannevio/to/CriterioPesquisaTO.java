/*
 * Holds the medical guide search state as a chain of dependent selections and turns it into
 * request parameters and display text. getParametersMap builds a new HashMap from the fields,
 * drops blank values through adiciona, and picks the region parameters by itemRegiao. getDsRegiao
 * and getDsEspecialidade build labels, and every getDsRegiao case other than ESTADO_CIDADE_BAIRRO
 * needs setContext first. The clear methods cascade: clearPlano also clears the region and the
 * provider type, and clearTipoPrestador also clears the specialty. The context field is transient,
 * so it is lost when the object is serialized and must be set again before those labels are read.
 */
package br.com.lannevio.to;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import br.com.lannevio.guia.regiao.ItemDistancia;
import br.com.lannevio.guia.regiao.RegiaoActivity;
import br.com.tcsistemas.common.string.StringHelper;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Critérios de pesquisa do guia médico: operadora, plano, região, tipo de prestador,
 * especialidade, nome e filtros avançados. Gravado pelo PesquisaDAO e passado entre as telas do
 * guia em "criterioPesquisaTO". Cada critério depende dos anteriores, por isso limpar um limpa
 * também os que dependem dele.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CriterioPesquisaTO implements Serializable {

    /**
     * Só para montar as descrições; não é gravado nem serializado.
     */
    private transient Context context;

    private String idOperadora;
    private String nmOperadora;

    private String idPlano;
    private String nmPlano;

    /**
     * The region mode decides which of the following fields getParametersMap sends; a null mode
     * sends none of them.
     */
    private RegiaoActivity.ItemRegiao itemRegiao;
    private ItemDistancia itemDistancia;
    private String idEstado;
    private String nmEstado;
    private String idCidade;
    private String nmCidade;
    private String idBairro;
    private String nmBairro;
    /**
     * The neighborhood coordinates are kept as strings and sent exactly as stored.
     */
    private String latBairro;
    private String lonBairro;

    private String idTipoPrestador;
    private String dsTipoPrestador;

    private String idEspecialidade;
    private String nmEspecialidade;
    private SubEspecialidadeTO subEspecialidadeTO;

    private String nmPrestador;

    /**
     * Qualificações escolhidas na busca avançada; vazio quando nenhuma.
     */
    private String qualificacoes = "";
    private boolean acessibilidade;
    private boolean atendimento24h;

    /**
     * Parâmetros dos serviços do guia (tipo_prestador.php, especialidades.php,
     * sub_especialidades.php...). Só entram os critérios preenchidos; a localização só vale para
     * a região PROXIMO.
     */
    public Map<String, String> getParametersMap(Activity activity, Location location) {
        // A new map is built on each call, so callers may change it freely; HashMap keeps no order
        // of keys.
        Map<String, String> parametros = new HashMap<>();

        adiciona(parametros, "id_operadoras", idOperadora);
        adiciona(parametros, "plan", idPlano);

        // Only one region branch runs. PROXIMO takes its coordinates from the device and
        // ESTADO_CIDADE_BAIRRO takes them from the stored neighborhood. Any other value, or null,
        // adds no region keys.
        if (itemRegiao == RegiaoActivity.ItemRegiao.PROXIMO) {
            // Without a location, PROXIMO still sends the radius but no coordinates.
            if (location != null) {
                parametros.put("lat", String.valueOf(location.getLatitude()));
                parametros.put("lon", String.valueOf(location.getLongitude()));
            }
            if (itemDistancia != null) {
                // The radius is the band value as text; for example, a getFaixa of 5 is sent as
                // "5".
                parametros.put("raio", String.valueOf(itemDistancia.getFaixa()));
            }
        } else if (itemRegiao == RegiaoActivity.ItemRegiao.ESTADO_CIDADE_BAIRRO) {
            adiciona(parametros, "id_estados", idEstado);
            adiciona(parametros, "id_cidades", idCidade);
            // "Todos" os bairros não tem idBairro
            adiciona(parametros, "bairro", idBairro);
            // These lat and lon are sent only when the chosen neighborhood had non-blank
            // coordinates.
            adiciona(parametros, "lat", latBairro);
            adiciona(parametros, "lon", lonBairro);
        }

        adiciona(parametros, "tip", idTipoPrestador);
        adiciona(parametros, "espec", idEspecialidade);
        // subespec is sent only when a sub-specialty is set and its cod_legado is not blank.
        if (subEspecialidadeTO != null) {
            adiciona(parametros, "subespec", subEspecialidadeTO.getCod_legado());
        }
        adiciona(parametros, "nome", nmPrestador);
        // qualificacoes starts as an empty string, which adiciona drops, so the key appears only
        // after a value is chosen.
        adiciona(parametros, "qualificacoes", qualificacoes);

        // The flags are sent as "1" only when true; false leaves the key out instead of sending
        // "0".
        if (acessibilidade) {
            parametros.put("acessibilidade", "1");
        }
        if (atendimento24h) {
            parametros.put("atend_24_horas", "1");
        }

        return parametros;
    }

    private static void adiciona(Map<String, String> parametros, String chave, String valor) {
        // Blank values are dropped, so a cleared criterion vanishes from the request instead of
        // being sent empty.
        if (StringHelper.isNotBlank(valor)) {
            parametros.put(chave, valor);
        }
    }

    /**
     * Texto da região escolhida, por exemplo "Centro, Porto Alegre, Rio Grande do Sul".
     */
    @JsonIgnore
    public String getDsRegiao() {
        // With no region chosen, the result is null, not an empty string.
        if (itemRegiao == null) {
            return null;
        }
        switch (itemRegiao) {
            case ESTADO_CIDADE_BAIRRO:
                // The names run from neighborhood to state, joined by mergeSeparator with ", ".
                return StringHelper.mergeSeparator(", ", nmBairro, nmCidade, nmEstado);
            case PROXIMO:
                // The PROXIMO case and the default case read string resources, so they return null
                // until setContext has been called.
                if (context == null) {
                    return null;
                }
                // When a distance band is set, its guide label is used instead of the generic
                // region label.
                return context.getString(itemDistancia != null ? itemDistancia.getLabelGuia() : itemRegiao.getLabel());
            default:
                return context != null ? context.getString(itemRegiao.getLabel()) : null;
        }
    }

    @JsonIgnore
    public String getDsEspecialidade() {
        // The sub-specialty is appended only if it has a non-blank cod_legado, the same code sent
        // as subespec; for example, "Cardiologia" with description "Arritmia" gives "Cardiologia -
        // Arritmia".
        if (subEspecialidadeTO != null && StringHelper.isNotBlank(subEspecialidadeTO.getCod_legado())) {
            return StringHelper.mergeSeparator(" - ", nmEspecialidade, subEspecialidadeTO.getDescricao());
        }
        return nmEspecialidade;
    }

    /**
     * Troca de plano: os demais critérios dependiam do plano anterior.
     */
    public void clearPlano() {
        // The operator, the provider name, the qualifications and both flags are kept; only the
        // plan, region, provider type and specialty are reset.
        idPlano = null;
        nmPlano = null;
        clearRegiao();
        clearTipoPrestador();
    }

    public void clearRegiao() {
        // Every region field is reset, including the distance band and the neighborhood
        // coordinates, so getParametersMap then sends no region keys.
        itemRegiao = null;
        itemDistancia = null;
        idEstado = null;
        nmEstado = null;
        idCidade = null;
        nmCidade = null;
        idBairro = null;
        nmBairro = null;
        latBairro = null;
        lonBairro = null;
    }

    /**
     * Troca de tipo de prestador: limpa também a especialidade, que depende dele.
     */
    public void clearTipoPrestador() {
        idTipoPrestador = null;
        dsTipoPrestador = null;
        clearEspecialidade();
    }

    public void clearEspecialidade() {
        idEspecialidade = null;
        nmEspecialidade = null;
        // The sub-specialty is cleared too, so neither the label nor the subespec parameter keeps
        // a code from the previous specialty.
        subEspecialidadeTO = null;
    }

    /**
     * Only getDsRegiao reads this context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public String getIdOperadora() {
        return idOperadora;
    }

    public void setIdOperadora(String idOperadora) {
        this.idOperadora = idOperadora;
    }

    public String getNmOperadora() {
        return nmOperadora;
    }

    public void setNmOperadora(String nmOperadora) {
        this.nmOperadora = nmOperadora;
    }

    public String getIdPlano() {
        return idPlano;
    }

    public void setIdPlano(String idPlano) {
        this.idPlano = idPlano;
    }

    public String getNmPlano() {
        return nmPlano;
    }

    public void setNmPlano(String nmPlano) {
        this.nmPlano = nmPlano;
    }

    public RegiaoActivity.ItemRegiao getItemRegiao() {
        return itemRegiao;
    }

    public void setItemRegiao(RegiaoActivity.ItemRegiao itemRegiao) {
        this.itemRegiao = itemRegiao;
    }

    public void setItemDistancia(ItemDistancia itemDistancia) {
        this.itemDistancia = itemDistancia;
    }

    public void setIdEstado(String idEstado) {
        this.idEstado = idEstado;
    }

    public void setNmEstado(String nmEstado) {
        this.nmEstado = nmEstado;
    }

    public void setIdCidade(String idCidade) {
        this.idCidade = idCidade;
    }

    public void setNmCidade(String nmCidade) {
        this.nmCidade = nmCidade;
    }

    public void setIdBairro(String idBairro) {
        this.idBairro = idBairro;
    }

    public void setNmBairro(String nmBairro) {
        this.nmBairro = nmBairro;
    }

    public void setLatBairro(String latBairro) {
        this.latBairro = latBairro;
    }

    public void setLonBairro(String lonBairro) {
        this.lonBairro = lonBairro;
    }

    public void setIdTipoPrestador(String idTipoPrestador) {
        this.idTipoPrestador = idTipoPrestador;
    }

    public String getDsTipoPrestador() {
        return dsTipoPrestador;
    }

    public void setDsTipoPrestador(String dsTipoPrestador) {
        this.dsTipoPrestador = dsTipoPrestador;
    }

    public void setIdEspecialidade(String idEspecialidade) {
        this.idEspecialidade = idEspecialidade;
    }

    public void setNmEspecialidade(String nmEspecialidade) {
        this.nmEspecialidade = nmEspecialidade;
    }

    public void setSubEspecialidadeTO(SubEspecialidadeTO subEspecialidadeTO) {
        this.subEspecialidadeTO = subEspecialidadeTO;
    }

    public String getNmPrestador() {
        return nmPrestador;
    }

    public void setNmPrestador(String nmPrestador) {
        this.nmPrestador = nmPrestador;
    }

    public String getQualificacoes() {
        return qualificacoes;
    }

    public void setQualificacoes(String qualificacoes) {
        this.qualificacoes = qualificacoes;
    }

    public boolean isAcessibilidade() {
        return acessibilidade;
    }

    /**
     * This overload stores the flag; the no-argument isAcessibilidade reads it back, and
     * getParametersMap sends acessibilidade=1 when it is true.
     */
    public void isAcessibilidade(boolean acessibilidade) {
        this.acessibilidade = acessibilidade;
    }

    public boolean isAtendimento24h() {
        return atendimento24h;
    }

    /**
     * This overload stores the flag; getParametersMap sends atend_24_horas=1 only when it is true.
     */
    public void isAtendimento24h(boolean atendimento24h) {
        this.atendimento24h = atendimento24h;
    }
}
