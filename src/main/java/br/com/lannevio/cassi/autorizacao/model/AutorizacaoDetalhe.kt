/*
 * Carries an authorization's main guides and attachments as nullable lists mapped from JSON by
 * Gson; Serializable, so it can be passed whole.
 */
package br.com.lannevio.cassi.autorizacao.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AutorizacaoDetalhe(
    @SerializedName(value = "guiaPrincipal") val guiaPrincipal: List<GuiaDetalhePrincipal>?,
    @SerializedName(value = "anexos") val anexos: List<GuiaDetalheAnexo>?
): Serializable {
    companion object{
        const val PARAM = "autorizacaoGuiaPrincipalAnexos"
    }
}
