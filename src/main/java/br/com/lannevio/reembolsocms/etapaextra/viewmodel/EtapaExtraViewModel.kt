/*
 * Wraps the extra-step request in a ViewModel and publishes the outcome through two LiveData
 * fields that the UI observes. The service is built once per ViewModel from the client's
 * reimbursement base URL. A successful reply fills etapaExtra, and an unsuccessful HTTP status
 * fills erroEtapaExtra.
 */
package br.com.lannevio.reembolsocms.etapaextra.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.lannevio.Application
import br.com.lannevio.reembolsocms.etapaextra.model.EtapaExtra
import br.com.lannevio.reembolsocms.etapaextra.service.EtapaExtraService
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.ServiceBase
import br.com.lannevio.util.extension.enqueue

class EtapaExtraViewModel : ViewModel() {
    val etapaExtra = MutableLiveData<EtapaExtra>()
    val erroEtapaExtra = MutableLiveData<String?>()

    val service: EtapaExtraService =
        ServiceBase.instance(
            Application.getAppContext(),
            CustomizacaoCliente(Application.getAppContext()).urlBaseReembolsoCMS, EtapaExtraService::class.java
        )

    fun getDadosEtapaExtra(idAplicao: String, idOperadora: String) {
        // The first lambda handles any HTTP response. The second lambda handles a call that got no
        // response.
        service.getEtapaExtra(idAplicao, idOperadora).enqueue({
            if (it.isSuccessful && it.body() != null) {
                // Only the first list item is kept, so an empty or missing list posts null to
                // observers.
                etapaExtra.value = it.body()?.data?.firstOrNull()
            } else erroEtapaExtra.value = it.message()
        }, { erroEtapaExtra.value = null })
    }
}
