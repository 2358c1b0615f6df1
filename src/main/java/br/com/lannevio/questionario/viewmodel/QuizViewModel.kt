/*
 * Fetches a quiz and saves answers through IQuizService, and exposes each result as a pair of
 * LiveData fields: quiz or msgError for loading, saveQuiz or msgErrorQuiz for saving. Both calls
 * are asynchronous and report only through these fields, so a screen should observe them before
 * calling. Status true publishes data, false publishes the server message, and null publishes
 * nothing.
 */
package br.com.lannevio.questionario.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.lannevio.Application
import br.com.lannevio.questionario.model.Quiz
import br.com.lannevio.questionario.model.ResponseListQuestion
import br.com.lannevio.questionario.model.ResponseObterPerquisa
import br.com.lannevio.questionario.service.IQuizService
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.ServiceBase
import br.com.lannevio.util.extension.enqueue

class QuizViewModel : ViewModel() {

    private val URL_BACKEND_CASSI = "url_backendcassi"
    /**
     * Must stay declared before service, which reads it during construction.
     */
    private val customizacaoCliente by lazy {
        CustomizacaoCliente(Application.getAppContext())
    }

    val service: IQuizService = ServiceBase.instance(
        Application.getAppContext(),
        customizacaoCliente.getParametroConfigurador(URL_BACKEND_CASSI) ?: "",
        IQuizService::class.java
    )

    val quiz = MutableLiveData<Quiz>()
    val msgError = MutableLiveData<String>()
    val saveQuiz = MutableLiveData<String>()
    val msgErrorQuiz = MutableLiveData<String>()

    fun getQuiz(xIdSistemaInterno: String?) {
        service.getQuiz(ResponseObterPerquisa(xIdSistemaInterno)).enqueue(
            { t ->
                if (t.isSuccessful && t.body() != null) {
                    val st = t.body()?.status
                    when (st) {
                        true -> quiz.value = t.body()?.data
                        false -> msgError.value = t.body()?.mensagem
                        else -> {}
                    }
                } else msgError.value = null
            },
            {
                // Posting null here matches the unsuccessful and empty-body branch, so observers
                // cannot tell these cases apart.
                msgError.value = null
            })
    }

    /**
     * Shares its name with the saveQuiz LiveData; the string that gets published there is the data
     * field of the server's reply, not the request.
     */
    fun saveQuiz(responseListQuestion: ResponseListQuestion) {
        service.saveQuiz(responseListQuestion).enqueue(
            { t ->
                if (t.isSuccessful && t.body() != null) {
                    val st = t.body()?.status
                    when (st) {
                        true -> saveQuiz.value = t.body()?.data
                        false -> msgErrorQuiz.value = t.body()?.mensagem
                        else -> {}
                    }
                } else msgErrorQuiz.value = null
            },
            {
                msgErrorQuiz.value = null
            })
    }

}
