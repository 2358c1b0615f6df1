/*
 * Serializable Gson model holding one nullable authorization description.
 */
package br.com.lannevio.cassi.autorizacao.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Procedimento(
    @SerializedName("descricaoautorizacao")
    val descricaoAutorizacao: String?
) : Serializable
