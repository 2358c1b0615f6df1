/*
 * Declares the Retrofit endpoints for fetching a full survey and posting its answers. Each method
 * returns an unexecuted Call whose result is wrapped in RetornoSemListaGenericaCriticaWS together
 * with CriticaTO.
 */
package br.com.lannevio.questionario.service

import br.com.lannevio.questionario.model.Quiz
import br.com.lannevio.questionario.model.ResponseListQuestion
import br.com.lannevio.questionario.model.ResponseObterPerquisa
import br.com.lannevio.to.CriticaTO
import br.com.lannevio.util.RetornoSemListaGenericaCriticaWS
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface IQuizService {

    /**
     * The relative path resolves against the Retrofit instance's base URL.
     */
    @POST("Pesquisa/obterPesquisaCompletaComUsuario")
    fun getQuiz(@Body responseIdSistemaInterno: ResponseObterPerquisa) : Call<RetornoSemListaGenericaCriticaWS<Quiz, CriticaTO>>

    /**
     * Only the save call sets the JSON Content-Type header explicitly.
     */
    @Headers("Content-Type: application/json")
    @POST("Pesquisa/gravarListaRespostas")
    fun saveQuiz(@Body responseListQuestion: ResponseListQuestion) : Call<RetornoSemListaGenericaCriticaWS<String, CriticaTO>>

}
