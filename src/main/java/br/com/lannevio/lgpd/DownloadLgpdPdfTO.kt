package br.com.lannevio.lgpd

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Item da resposta de lgpd "pdf": endereço do PDF dos termos, baixado por ProcessoDownloadLgpdPdf.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class DownloadLgpdPdfTO {

    @JsonProperty("url")
    var url: String? = null
}
