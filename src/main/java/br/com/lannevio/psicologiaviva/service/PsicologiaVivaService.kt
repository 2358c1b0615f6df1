/*
 * Retrofit interface that POSTs a form-encoded request to the relative path acesso. It returns a
 * deferred Call whose body is typed by PsicologiaVivaTO and CriticaTO.
 */
package br.com.lannevio.psicologiaviva.service

import br.com.lannevio.psicologiaviva.model.PsicologiaVivaTO
import br.com.lannevio.to.CriticaTO
import br.com.lannevio.util.RetornoSemListaGenericWS

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PsicologiaVivaService {
    /**
     * The matricula argument is sent under the form field name email; every other field goes out
     * under its own name.
     */
    @FormUrlEncoded
    @POST("acesso")
    fun getUrl(
        @Field("nome") nome: String,
        @Field("email") matricula: String,
        @Field("senha") senha: String,
        @Field("telefone") telefone: String,
        @Field("loginTitular") loginTitular: String,
        @Field("dataNascimento") dataNascimento: String,
        @Field("id_operadora") idOperadora: String
    ): Call<RetornoSemListaGenericWS<PsicologiaVivaTO, CriticaTO>>
}
