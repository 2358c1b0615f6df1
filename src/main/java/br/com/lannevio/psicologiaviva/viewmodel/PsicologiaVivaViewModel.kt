/*
 * Builds a PsicologiaVivaService against an operator-dependent base URL and reports the result of
 * one form POST through two LiveData fields. Observers read url for the returned payload. They
 * read errorUrl for the server message when the body reports status false.
 */
package br.com.lannevio.psicologiaviva.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.lannevio.Application
import br.com.lannevio.psicologiaviva.model.PsicologiaVivaTO
import br.com.lannevio.psicologiaviva.service.PsicologiaVivaService
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.ServiceBase
import br.com.lannevio.util.extension.enqueue

class PsicologiaVivaViewModel : ViewModel() {
    val service: PsicologiaVivaService

    val url = MutableLiveData<PsicologiaVivaTO?>()
    val errorUrl = MutableLiveData<String?>()

    init {
        val operadora = getOperadora()
        // The operator-dependent URL is resolved once here, and the service is not rebuilt later
        // in this ViewModel's life.
        service = ServiceBase.instance(
            Application.getAppContext(),
            operadora,
            PsicologiaVivaService::class.java
        )
    }

    // Operator "11" uses a different base URL for this service
    private fun getOperadora() =
        if (CustomizacaoCliente(Application.getAppContext()).idOperadora == "11")
            /**
             * CustomizacaoCliente is built anew for the check and for each branch, so each read
             * uses a fresh instance.
             */
            CustomizacaoCliente(Application.getAppContext()).urlFuncEspecifica7
        else CustomizacaoCliente(Application.getAppContext()).getUrlFuncEspecifica2()

    fun getUrl(
        nome: String,
        email: String,
        senha: String,
        telefone: String,
        loginTitular: String,
        dataNascimento: String,
        idOperadora: String
    ) {
        // LiveData.value must be set on the main thread, so this relies on the enqueue callbacks
        // running there.
        service.getUrl(nome, email, senha, telefone, loginTitular, dataNascimento, idOperadora)
            .enqueue(
                onResponse = { response ->
                    if (response.isSuccessful && response.body() != null) {
                        val body = response.body()
                        // A body whose status is null sets neither LiveData, so observers get no
                        // signal in that case.
                        if (body?.status == true)
                            url.value = body.getData()
                        else if (body?.status == false)
                            errorUrl.value = body.mensagem

                    } else {
                        // HTTP errors and empty bodies post null to url, as network failures do
                        // below, and leave errorUrl untouched.
                        url.value = null
                    }
                },
                onFailure = {
                    url.value = null
                })
    }
}
