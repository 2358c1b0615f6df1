package br.com.lannevio.lgpdterceiros;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

/**
 * Situação dos termos de uso de terceiros do usuário logado; havendo consentimentos pendentes o
 * dashboard abre a LgpdTerceirosActivity, que mostra a página da url.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UrlTermosUsoTerceirosTO {

    @JsonProperty("consentimentosPendentes")
    @SerializedName("consentimentosPendentes")
    private int consentimentosPendentes;

    @JsonProperty("url")
    @SerializedName("url")
    private String url;

    public int getConsentimentosPendentes() {
        return consentimentosPendentes;
    }

    public String getUrl() {
        return url;
    }
}
