package br.com.lannevio.login.doisfatores.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.annotations.SerializedName

/**
 * Resposta do login em dois fatores: {"status": true|false, "data": T, "msg": "..."}
 * (C é o tipo das críticas, que aqui não são lidas). Lida pelo Gson (Retrofit, DoisFatoresService) e pelo Jackson
 * (LoginUsuarioSenhaFrag). O texto do erro vem em "msg"; "mensagem" também é aceito.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class RetornoSemListaGenericWS<T, C> {

    @JsonProperty("status")
    @SerializedName("status")
    var status: Boolean = false

    @JsonProperty("data")
    @SerializedName("data")
    var data: T? = null

    @JsonProperty("msg")
    @SerializedName(value = "msg", alternate = ["mensagem"])
    var msg: String? = null

    /** Jackson: "mensagem" só preenche msg quando "msg" não veio. */
    @JsonProperty("mensagem")
    private fun setMensagem(mensagem: String?) {
        if (msg == null) msg = mensagem
    }
}
