/*
 * Sends answers to the backend and publishes each result through its own LiveData field, so
 * observers can tell which action finished. Both entry methods post the same body to the same
 * service call and differ only in which field they update.
 */
package br.com.lannevio.login.boletimdigital.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.lannevio.Application
import br.com.lannevio.login.boletimdigital.model.ResponseBoletimDigital
import br.com.lannevio.login.boletimdigital.service.BoletimDigitalService
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.ServiceBase
import br.com.lannevio.util.extension.enqueue

class BoletimDigitalViewModel : ViewModel() {

    private val URL_BACKEND_CASSI = "url_backendcassi"

    /**
     * Although lazy, this is created during construction, because init reads it.
     */
    private val customizacaoCliente by lazy { CustomizacaoCliente(Application.getAppContext()) }
    val service: BoletimDigitalService

    val msg = MutableLiveData<String>()
    val msgVerdepois = MutableLiveData<String>()

    init {
        // The base URL is read from client configuration under URL_BACKEND_CASSI; if that value is
        // missing, an empty string is passed instead.
        service = ServiceBase.instance(
            Application.getAppContext(),
            customizacaoCliente.getParametroConfigurador(URL_BACKEND_CASSI) ?: "",
            BoletimDigitalService::class.java
        )
    }

    fun saveResponse(requestBoletimDigital: ResponseBoletimDigital) {
        service.saveResponse(requestBoletimDigital).enqueue({
            // Only a successful response with a body updates msg; an unsuccessful one leaves its
            // previous value in place.
            if (it.isSuccessful && it.body() != null) {
                msg.value = it.body()?.data
            }
        }, {
            // In the second callback msg is set to null, so observers see null instead of data.
            msg.value = null
        }
        )
    }

    // Uses the same endpoint as saveResponse, but reports to msgVerdepois
    fun verDepoisResponse(requestBoletimDigital: ResponseBoletimDigital) {
        service.saveResponse(requestBoletimDigital).enqueue({
            if (it.isSuccessful && it.body() != null) {
                // A successful response with a body stores its data here, and msg is left
                // untouched.
                msgVerdepois.value = it.body()?.data
            }
        }, {
            // This sets msgVerdepois to null, just as the other method does for msg.
            msgVerdepois.value = null
        }
        )
    }

}
