package br.com.lannevio.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Nó "cooperativas" de um beneficiário no retorno do login. Lido por um ObjectMapper padrão
 * (convertValue) e copiado campo a campo para o GrupoFamiliaTO, por isso os campos são públicos.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CooperativasTO {

    public String seed;

    public String unimedContratada;

    public String convenioAnsContratada;

    public String layoutCartaoVirtual;

    public String nomeCartao;

    public String nomeSocialCartao;
}
