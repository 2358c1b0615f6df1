/*
 * Asks a remote service to send a two-factor code by phone or by email and posts the result into
 * LiveData that a screen observes. Both request methods share the sucessCodigo and errorCodigo
 * fields, so an observer cannot tell which channel a given result came from. The service is built
 * once per ViewModel from the client's login base URL.
 */
package br.com.lannevio.login.doisfatores.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.lannevio.Application
import br.com.lannevio.login.doisfatores.model.Fatores
import br.com.lannevio.login.doisfatores.model.ResponseCodigo
import br.com.lannevio.login.doisfatores.service.DoisFatoresService
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.ServiceBase
import br.com.lannevio.util.extension.enqueue

class DoisFatoresViewModel : ViewModel() {

    private val customizacaoCliente: CustomizacaoCliente by lazy { CustomizacaoCliente(Application.getAppContext()) }

    val listDoisFatores = MutableLiveData<Fatores?>()
    val errorFator = MutableLiveData<String?>()

    val sucessCodigo = MutableLiveData<ResponseCodigo?>()
    val errorCodigo = MutableLiveData<String?>()

    /**
     * This initializer reads customizacaoCliente, so its lazy value is created while the ViewModel
     * is being constructed, not on the first request.
     */
    val service = ServiceBase.instance(
        Application.getAppContext(),
        customizacaoCliente.urlBaseLogin,
        DoisFatoresService::class.java
    )


    /**
     * A body with status true posts its data to sucessCodigo. Status false posts its msg to
     * errorCodigo. A failed response or an empty body posts the response message. A call failure
     * posts null, so an error value may carry no text.
     */
    fun getCodigoCelular(celular: String?, idUsuario: String?) {
        enqueue(
            service.solicitarCodigoCelular(celular, idUsuario),
            success = {
                if (it.isSuccessful && it.body() != null) {
                    // If status is null, neither LiveData changes, and observers receive nothing
                    // for this request.
                    if (it.body()?.status == true) {
                        sucessCodigo.value = it.body()?.data
                    } else if (it.body()?.status == false)
                        errorCodigo.value = it.body()?.msg
                } else {
                    errorCodigo.value = it.message()
                }
            },
            error = {
                errorCodigo.value = null
            }
        )
    }

    /**
     * The email request is handled the same way as getCodigoCelular and writes to the same two
     * LiveData fields.
     */
    fun getCodigoEmail(email: String?, idUsuario: String?) {
        enqueue(
            service.solicitarCodigoEmail(email, idUsuario),
            success = {
                if (it.isSuccessful && it.body() != null) {
                    if (it.body()?.status == true) {
                        sucessCodigo.value = it.body()?.data
                    } else if (it.body()?.status == false)
                        errorCodigo.value = it.body()?.msg
                } else {
                    errorCodigo.value = it.message()
                }
            },
            error = {
                errorCodigo.value = null
            }
        )
    }


}
