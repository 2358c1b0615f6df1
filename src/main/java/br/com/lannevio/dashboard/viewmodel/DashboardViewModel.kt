/*
 * Fetches invoices and co-participation data through a DashboardServices client and publishes each
 * outcome into LiveData for observers. The client is built once, when the view model is created,
 * from a parameter read from the customer configuration. In each callback, a request writes either
 * its data holder or its matching error holder, never both.
 */
package br.com.lannevio.dashboard.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.lannevio.Application
import br.com.lannevio.boleto.BoletoTO
import br.com.lannevio.dashboard.model.Coparticipacao
import br.com.lannevio.dashboard.service.DashboardServices
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.ServiceBase
import br.com.lannevio.util.extension.enqueue

class DashboardViewModel : ViewModel() {

    private val customizacaoCliente: CustomizacaoCliente by lazy {
        CustomizacaoCliente(Application.getAppContext())
    }

    private val URL = "cassi_dashboard_dinamica_url"

    /**
     * Built eagerly at construction, so reading the URL parameter here initializes the lazy
     * customizacaoCliente before any request is made.
     */
    val service: DashboardServices = ServiceBase.instance(
        Application.getAppContext(),
        customizacaoCliente.getParametroConfigurador(URL),
        DashboardServices::class.java
    )

    val listBoleto: MutableLiveData<List<BoletoTO>> = MutableLiveData<List<BoletoTO>>()

    val errorBoleto: MutableLiveData<String> = MutableLiveData<String>()

    val coparticipacao: MutableLiveData<Coparticipacao> = MutableLiveData<Coparticipacao>()

    val errorCoparticipacao: MutableLiveData<String> = MutableLiveData<String>()

    fun getFaturas(parameters: Map<String, String>) {
        service.getfaturas(parameters).enqueue(
            {
                if (it.isSuccessful && it.body() != null) {
                    // A body whose status is null matches neither branch, so neither listBoleto
                    // nor errorBoleto is updated.
                    if (it.body()?.status == true) {
                        listBoleto.value = it.body()?.data
                    } else if (it.body()?.status == false) {
                        errorBoleto.value = it.body()?.mensagem
                    }
                } else {
                    errorBoleto.value = it.message()
                }
            }, {
                // Failure callback: observers of errorBoleto receive null rather than a message.
                errorBoleto.value = null
            })
    }

    fun getCoparticipacao(parameters: Map<String, String>) {
        service.getCoparticipacao(parameters).enqueue(
            {
                // Unlike getFaturas, no status flag is checked; any successful non-null body
                // publishes its data, which may itself be null.
                if (it.isSuccessful && it.body() != null) {
                    coparticipacao.value = it.body()?.data
                } else {
                    errorCoparticipacao.value = it.message()
                }
            }, {
                errorCoparticipacao.value = null
            })
    }
}
