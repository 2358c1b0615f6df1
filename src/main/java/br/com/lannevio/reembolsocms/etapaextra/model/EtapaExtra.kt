/*
 * Holds the extra-step content parsed with Gson: two messages and three button label and link
 * pairs.
 */
package br.com.lannevio.reembolsocms.etapaextra.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so keys absent from the JSON stay null and the screen shows empty text
 * or ignores that click.
 */
data class EtapaExtra(
    @SerializedName("mensagem_1") val titulo: String? = null,
    @SerializedName("mensagem_2") val subTitulo: String? = null,
    @SerializedName("botao_texto_1") val btnPlano: String? = null,
    @SerializedName("botao_link_1") val linkPlano: String? = null,
    @SerializedName("botao_texto_2") val btnPortal: String? = null,
    @SerializedName("botao_link_2") val linkPortal: String? = null,
    @SerializedName("botao_texto_3") val btnWatssap: String? = null,
    @SerializedName("botao_link_3") val linkWatssap: String? = null
)
