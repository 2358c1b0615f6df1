package br.com.lannevio.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Dados da operadora (serviço "operadora"), gravados pelo OperadoraDAO. Os nomes seguem as chaves
 * JSON do serviço.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OperadoraTO {

    @JsonProperty("nome_fantasia")
    private String nome_fantasia;

    @JsonProperty("email")
    private String email;

    /**
     * Destino das inconsistências do guia médico; pode ter vários endereços separados por ";".
     */
    @JsonProperty("email_inconsistencias")
    private String email_inconsistencias;

    public String getNome_fantasia() {
        return nome_fantasia;
    }

    public String getEmail() {
        return email;
    }

    public String getEmail_inconsistencias() {
        return email_inconsistencias;
    }
}
