/*
 * Carries whether dependants may be updated, parsed from permite_atualizacao_dependentes and false
 * when that key is absent. PARAM equals the Bundle key the list fragment uses when it sends this
 * object to the new-request screen.
 */
package br.com.lannevio.cassi.atualizacaocadastral.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfiguracaoAtualizacaoTO implements Serializable {
    public static final String PARAM = "ConfiguracaoAtualizacaoTO";

    @JsonProperty("permite_atualizacao_dependentes")
    private boolean permiteAtualizarDependentes;

    public boolean isPermiteAtualizarDependentes() {
        return permiteAtualizarDependentes;
    }

    public void setPermiteAtualizarDependentes(boolean permiteAtualizarDependentes) {
        this.permiteAtualizarDependentes = permiteAtualizarDependentes;
    }
}
