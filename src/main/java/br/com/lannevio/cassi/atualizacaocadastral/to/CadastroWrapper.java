/*
 * Top-level form payload: custom CSS text, a dependants flag and the list of field groups, with
 * unknown keys ignored. The dependants flag is kept as a String here, while
 * ConfiguracaoAtualizacaoTO maps the same JSON key to a boolean.
 */
package br.com.lannevio.cassi.atualizacaocadastral.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CadastroWrapper {

    @JsonProperty("css_personalizado")
    private String cssPersonalizado;

    @JsonProperty("permite_atualizacao_dependentes")
    private String permiteAtualizacaoDepdententes;

    /**
     * Null when the JSON has no grupo key, so callers reading it must handle that.
     */
    @JsonProperty("grupo")
    private List<CadastroGrupoTO> grupo;

    public String getCssPersonalizado() {
        return cssPersonalizado;
    }

    public void setCssPersonalizado(String cssPersonalizado) {
        this.cssPersonalizado = cssPersonalizado;
    }

    public String getPermiteAtualizacaoDepdententes() {
        return permiteAtualizacaoDepdententes;
    }

    public void setPermiteAtualizacaoDepdententes(String permiteAtualizacaoDepdententes) {
        this.permiteAtualizacaoDepdententes = permiteAtualizacaoDepdententes;
    }

    public List<CadastroGrupoTO> getGrupo() {
        return grupo;
    }

    public void setGrupo(List<CadastroGrupoTO> grupo) {
        this.grupo = grupo;
    }
}
