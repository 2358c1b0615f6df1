/*
 * Fetches update-notification data from a backend and publishes it through LiveData. The backend's
 * base URL comes from a client configuration parameter. Observers use getDados(); the two-argument
 * getDados sends the platform "ANDROID" with both versions. Only a successful response whose body
 * status is true changes the published value.
 */
package br.com.lannevio.atualizacao.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.lannevio.Application
import br.com.lannevio.atualizacao.model.Dados
import br.com.lannevio.atualizacao.service.IAtualizacaoService
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.ServiceBase
import br.com.lannevio.util.extension.enqueue

class AtualizacaoViewModel : ViewModel() {

    private val URL_BACKEND_CASSI = "notificar_att_base_url"

    private val customizacaoCliente: CustomizacaoCliente by lazy {
        CustomizacaoCliente(Application.getAppContext())
    }
    private val dados = MutableLiveData<Dados>()

    /**
     * Built during construction, so reading customizacaoCliente here runs its lazy initializer at
     * that point.
     */
    val service = ServiceBase.instance(
        Application.getAppContext(),
        customizacaoCliente.getParametroConfigurador(URL_BACKEND_CASSI) ?: "",
        IAtualizacaoService::class.java
    )

    fun getDados(): MutableLiveData<Dados> {
        return dados
    }

    fun getDados(versionAndroid: String, versionApp: String){
        service.saveResponse("ANDROID", versionAndroid, versionApp).enqueue(onResponse = {
            if (it.isSuccessful) {
                // A missing body or a false status leaves dados at its previous value, as a
                // failure does.
                if (it.body()?.status == true) {
                    dados.value = it.body()?.data
                }
            }
        }, onFailure = {

        })
    }

}
