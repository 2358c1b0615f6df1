/*
 * Holds one result of a provider search as raw JSON strings, one field per key, and derives
 * display values from them. sim and simNao turn flag texts into a yes/no or a string resource id,
 * and paraDouble turns the coordinates into numbers. getDsEndereco joins the address parts into a
 * single line, and mesmoEndereco decides whether two results are the same provider at the same
 * address. setIdOperadora is the only setter, so renaming any field breaks its match with the JSON
 * key that fills it.
 */
package br.com.lannevio.to;

import com.bradebex.cassi.R;

import java.io.Serializable;

/**
 * Prestador da rede credenciada: um endereço de atendimento do resultado da busca do guia médico.
 * Preenchido por JSONUtils.parseJsonObjectToObject, por isso os campos têm os nomes das chaves
 * JSON. Passado entre as telas do guia em "prestadorTO" e gravado nos favoritos (PrestadorDAO).
 */
public class PrestadorTO implements Serializable {

    /**
     * Every field is a String, even coordinates and flags; the helpers below convert them when
     * they are read, never when they are assigned.
     */
    private String id_operadora;

    private String cpf_cnpj;

    private String id_plano;

    /**
     * Together with cpf_cnpj, this identifies one address of a provider; see mesmoEndereco.
     */
    private String sequencial_endereco;

    private String id_tipo_prestador;

    private String codigo_legado;

    private String nome_prestador;

    private String razao_social;

    private String especialidade;

    private String subespec;

    private String id_especialidade;

    private String classe;

    private String descricao;

    private String tipo_prestador;

    private String tipo_estabelecimento;

    private String endereco;

    private String numero;

    private String complemento;

    private String bairro;

    private String id_cidade;

    private String nome_cidade;

    private String uf_estado;

    private String cep;

    /**
     * Stored as text; getLatitudeAsDouble and getLongitudeAsDouble read it as a number, with 0 for
     * missing or bad values.
     */
    private String latitude;

    private String longitude;

    private String distancia;

    private String telefone_primario;

    private String telefone_secundario;

    private String email;

    private String site_url;

    private String facebook;

    private String twitter;

    private String prioridade;

    private String sigla_conselho_regional;

    private String numero_conselho_regional;

    private String uf_conselho_regional;

    /**
     * acessibilidade and atend_24_horas are flag texts that simNao turns into string resource ids.
     */
    private String acessibilidade;

    private String detalhe_acessibilidade;

    private String atend_24_horas;

    private String regime_atendimento;

    private String observacoes;

    private String nome_responsavel_tecnico;

    /**
     * Flag text that getApresentaCPFAsBoolean reads with sim.
     */
    private String apresenta_cpf;

    private String qualificacoes;

    /**
     * Valores "S", "1" e "true" (sem caixa) contam como sim.
     */
    private static boolean sim(String valor) {
        // Trims before comparing, so " s ", "1" and "TRUE" count as yes, while "N", "0", blank or
        // null count as no.
        return valor != null && ("S".equalsIgnoreCase(valor.trim()) || "1".equals(valor.trim()) || "true".equalsIgnoreCase(valor.trim()));
    }

    /**
     * Texto (id de string) de um indicador sim/não; null quando o servidor não o informou.
     */
    private static Integer simNao(String valor) {
        // A blank or missing value means the server gave no answer, which is kept apart from an
        // explicit no.
        if (valor == null || valor.trim().isEmpty()) {
            return null;
        }
        // Returns resource ids, not text, so the caller resolves them against the app's strings;
        // e.g. "N" gives R.string.nao.
        return sim(valor) ? R.string.sim : R.string.nao;
    }

    private static double paraDouble(String valor) {
        try {
            // Double.parseDouble expects a dot as the decimal separator, so "-23.5" parses but
            // "-23,5" falls back to 0, just like null.
            return valor == null ? 0 : Double.parseDouble(valor.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double getLatitudeAsDouble() {
        return paraDouble(latitude);
    }

    public double getLongitudeAsDouble() {
        return paraDouble(longitude);
    }

    /**
     * Se o CPF/CNPJ do prestador pode ser mostrado.
     */
    public boolean getApresentaCPFAsBoolean() {
        return sim(apresenta_cpf);
    }

    public Integer getDsAcessibilidade() {
        return simNao(acessibilidade);
    }

    public Integer getDsAtendimento24Horas() {
        return simNao(atend_24_horas);
    }

    /**
     * Endereço numa linha: "Rua X, 10, sala 2 - Centro - Cidade/UF".
     */
    public String getDsEndereco() {
        // Trace: endereco "Rua X", numero "10", complemento blank, bairro "Centro", nome_cidade
        // "Cidade" and uf_estado "SP" give "Rua X, 10 - Centro - Cidade/SP".
        StringBuilder sb = new StringBuilder();
        for (String parte : new String[]{endereco, numero, complemento}) {
            // Blank parts are skipped, and a comma goes only before each kept part after the
            // first, so this segment never has leading or doubled separators.
            if (parte != null && !parte.trim().isEmpty()) {
                sb.append(sb.length() > 0 ? ", " : "").append(parte.trim());
            }
        }
        // The bairro and city segments always start with " - ", so when street, number and
        // complement are all blank, the result begins with " - ".
        if (bairro != null && !bairro.trim().isEmpty()) {
            sb.append(" - ").append(bairro.trim());
        }
        if (nome_cidade != null && !nome_cidade.trim().isEmpty()) {
            // uf_estado is appended untrimmed and only when the city is present; a null uf leaves
            // just the city name.
            sb.append(" - ").append(nome_cidade.trim()).append(uf_estado != null ? "/" + uf_estado : "");
        }
        // When every part is missing, the result is an empty string, never null.
        return sb.toString();
    }

    /**
     * Mesmo prestador e mesmo endereço.
     */
    public boolean mesmoEndereco(PrestadorTO outro) {
        // String.valueOf turns null into "null", so two records that both lack cpf_cnpj (or
        // sequencial_endereco) compare equal on that field; operator and plan are not compared.
        return outro != null && String.valueOf(cpf_cnpj).equals(String.valueOf(outro.cpf_cnpj))
                && String.valueOf(sequencial_endereco).equals(String.valueOf(outro.sequencial_endereco));
    }

    public String getIdOperadora() {
        return id_operadora;
    }

    public String getCpf_cnpj() {
        return cpf_cnpj;
    }

    public String getId_plano() {
        return id_plano;
    }

    public String getSequencial_endereco() {
        return sequencial_endereco;
    }

    public String getId_tipo_prestador() {
        return id_tipo_prestador;
    }

    public String getCodigo_legado() {
        return codigo_legado;
    }

    public String getNome_prestador() {
        return nome_prestador;
    }

    public String getRazao_social() {
        return razao_social;
    }

    public String getEspecialidade() {
        return especialidade;
    }

    public String getSubespec() {
        return subespec;
    }

    public String getId_especialidade() {
        return id_especialidade;
    }

    public String getClasse() {
        return classe;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getTipo_prestador() {
        return tipo_prestador;
    }

    public String getTipo_estabelecimento() {
        return tipo_estabelecimento;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getNumero() {
        return numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public String getId_cidade() {
        return id_cidade;
    }

    public String getNome_cidade() {
        return nome_cidade;
    }

    public String getUf_estado() {
        return uf_estado;
    }

    public String getCep() {
        return cep;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDistancia() {
        return distancia;
    }

    public String getTelefone_primario() {
        return telefone_primario;
    }

    public String getTelefone_secundario() {
        return telefone_secundario;
    }

    public String getEmail() {
        return email;
    }

    public String getSite_url() {
        return site_url;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getPrioridade() {
        return prioridade;
    }

    public String getSigla_conselho_regional() {
        return sigla_conselho_regional;
    }

    public String getNumero_conselho_regional() {
        return numero_conselho_regional;
    }

    public String getUf_conselho_regional() {
        return uf_conselho_regional;
    }

    public String getAcessibilidade() {
        return acessibilidade;
    }

    public String getDetalhe_acessibilidade() {
        return detalhe_acessibilidade;
    }

    public String getAtend_24_horas() {
        return atend_24_horas;
    }

    public String getRegime_atendimento() {
        return regime_atendimento;
    }

    public String getObservacoes() {
        return observacoes;
    }

    public String getNome_responsavel_tecnico() {
        return nome_responsavel_tecnico;
    }

    public String getApresenta_cpf() {
        return apresenta_cpf;
    }

    public String getQualificacoes() {
        return qualificacoes;
    }

    /**
     * The only setter in the class; the other fields change only through the JSON fill.
     */
    public void setIdOperadora(String idOperadora) {
        this.id_operadora = idOperadora;
    }
}
