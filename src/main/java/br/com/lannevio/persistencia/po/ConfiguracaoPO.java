package br.com.lannevio.persistencia.po;

/**
 * Linha da configuração baixada: o JSON bruto da configuração (repassado aos módulos React Native).
 */
public class ConfiguracaoPO {

    private final String json;

    public ConfiguracaoPO(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
