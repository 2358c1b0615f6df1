/*
 * Gson request body sent to the card PDF endpoint; each nullable property is written under the
 * snake_case JSON key named in its annotation.
 */
package br.com.lannevio.carteirinha.zoomcarteirinha.model

import br.com.lannevio.login.LoginTO
import com.google.gson.annotations.SerializedName

data class ResponseBeneficiario(

    @SerializedName("id_operadora")
    val idOperadoraBackendCassi: Int?,

    @SerializedName("dados_beneficiario")
    val loginTO: LoginTO?,

    @SerializedName("lado")
    val lado: String?,

    @SerializedName("nome_carteirinha")
    val nicknameBackendCassi: String?,
)
