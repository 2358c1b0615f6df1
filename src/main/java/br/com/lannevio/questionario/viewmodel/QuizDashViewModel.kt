/*
 * Loads a quiz for the dashboard. getQuizDash sends the given id to IQuizService.getQuiz and, when
 * the reply arrives, publishes either the quiz on quizDash or the server message on msgErrorDash.
 * The service is built once per view model, from a configuration parameter read through
 * CustomizacaoCliente.
 */
package br.com.lannevio.questionario.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.lannevio.Application
import br.com.lannevio.questionario.model.Quiz
import br.com.lannevio.questionario.model.ResponseObterPerquisa
import br.com.lannevio.questionario.service.IQuizService
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.ServiceBase
import br.com.lannevio.util.extension.enqueue

class QuizDashViewModel : ViewModel() {

    private val URL_BACKEND_CASSI = "url_backendcassi"
    /**
     * Must stay declared above service, which reads it while the view model is being constructed,
     * so the lazy delegate has to exist by then.
     */
    private val customizacaoCliente by lazy {
        CustomizacaoCliente(Application.getAppContext())
    }

    val service: IQuizService = ServiceBase.instance(
        Application.getAppContext(),
        customizacaoCliente.getParametroConfigurador(URL_BACKEND_CASSI) ?: "",
        IQuizService::class.java
    )

    val quizDash = MutableLiveData<Quiz>()
    val msgErrorDash = MutableLiveData<String>()

    fun getQuizDash(xIdSistemaInterno: String?) {
        service.getQuiz(ResponseObterPerquisa(xIdSistemaInterno)).enqueue(
            { t ->
                if (t.isSuccessful && t.body() != null) {
                    val st = t.body()?.status
                    when (st) {
                        true -> quizDash.value = t.body()?.data
                        false -> msgErrorDash.value = t.body()?.mensagem
                        // A body whose status is null publishes nothing, so observers keep
                        // whatever value they last received.
                        null -> {}
                    }
                } else msgErrorDash.value = null
            },
            {
                // When the call yields no response, null is posted, the same as for an
                // unsuccessful reply or an empty body.
                msgErrorDash.value = null
            })
    }

}
