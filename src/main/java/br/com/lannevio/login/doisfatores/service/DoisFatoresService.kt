/*
 * Declares the Retrofit calls for two-factor login, each sent as a form-encoded POST. The login
 * call posts operator id, user and password and returns the user's factors. The two code requests
 * post a phone number or an email, with the user id, and return a ResponseCodigo. Each result
 * comes wrapped in RetornoSemListaGenericWS with CriticaTO as its error type.
 */
package br.com.lannevio.login.doisfatores.service

import br.com.lannevio.login.doisfatores.model.Fatores
import br.com.lannevio.login.doisfatores.model.ResponseCodigo
import br.com.lannevio.login.doisfatores.model.RetornoSemListaGenericWS
import br.com.lannevio.to.CriticaTO
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface DoisFatoresService {

    @FormUrlEncoded
    @POST("login")
    fun getListFatores(@Field("id_operadora") idOperadora: String,
                       @Field("LG_USR") usuario: String,
                       @Field("LG_PSW") senha: String) : Call<RetornoSemListaGenericWS<Fatores, CriticaTO>>

    /**
     * The phone and email requests use the same "token" endpoint and differ only in the field name
     * sent. Retrofit leaves out a field whose value is null.
     */
    @FormUrlEncoded
    @POST("token")
    fun solicitarCodigoCelular(@Field("celular") celular: String?,
                               @Field("idUsuario") idUsuario: String?) : Call<RetornoSemListaGenericWS<ResponseCodigo, CriticaTO>>

    @FormUrlEncoded
    @POST("token")
    fun solicitarCodigoEmail(@Field("email") email: String?,
                             @Field("idUsuario") idUsuario: String?) : Call<RetornoSemListaGenericWS<ResponseCodigo, CriticaTO>>

}
