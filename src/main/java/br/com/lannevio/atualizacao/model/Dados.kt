/*
 * Holds the update-notice texts parsed by Gson: titles, subtitle, two version strings and release
 * notes. Every field is nullable, so a missing JSON key leaves it null.
 */
package br.com.lannevio.atualizacao.model

import com.google.gson.annotations.SerializedName

data class Dados (
    @SerializedName(value = "notificar_att_app_titulo") val atualizacaoTitulo: String?,
    @SerializedName(value = "notificar_att_app_txt_sub_titulo") val atualizacaoSubitulo: String?,
    @SerializedName(value = "notificar_att_app_txt_versao_ANDROID") val versaoAndroid: String?,
    @SerializedName(value = "notificar_att_app_txt_versao_atual_Android") val versaoAtualAndroid: String?,
    @SerializedName(value = "notificar_att_app_nota_versao_titulo") val tituloNotaVersao: String?,
    @SerializedName(value = "notificar_att_app_nota_versao_txt") val conteudoNotaVersao: String?
)
