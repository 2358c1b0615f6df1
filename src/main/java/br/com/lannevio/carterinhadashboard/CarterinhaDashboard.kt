/*
 * Fetches a summary card for the logged-in family member and caches its fields in the default
 * shared preferences. The constructor builds the Retrofit service against a base URL read from a
 * configurator parameter. getCarterinhaDashboard reads the logged login and posts its internal
 * system id. On a successful response with status true, it hands the data to two save methods.
 * Each save writes one string under a fixed prefix plus that id, so different members keep
 * separate entries.
 */
package br.com.lannevio.carterinhadashboard

import android.app.Activity
import androidx.preference.PreferenceManager
import br.com.lannevio.Application
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.ServiceBase
import br.com.lannevio.util.extension.enqueue
import java.io.IOException

class CarterinhaDashboard(val activity: Activity, val customizacaoCliente: CustomizacaoCliente) {
    private val URL_BACKENDCASSI = "url_backendcassi"
    private val CARTEIRINHA_DASHBOARD = "carteirinha_dashboard"
    private val CARTEIRINHA_MATRICULA_DASHBOARD = "carteirinha_dashboard_codigo"
    val service: IServiceCarterinha

    init {
        // The base URL comes from client customization, so each instance targets whatever address
        // that parameter holds when it is built.
        val baseURL =  customizacaoCliente.getParametroConfigurador(URL_BACKENDCASSI)
        service = ServiceBase.instance(Application.getAppContext(), baseURL, IServiceCarterinha::class.java)
    }

    fun getCarterinhaDashboard() {
        val loginTO = GrupoFamiliaDAO(activity).findLogado()
        // A missing id becomes an empty string, which is still sent and also used as the key
        // suffix, so keys fall back to the bare prefix.
        val id_SISTEMA_INTERNO = loginTO.loginTO?.ID_SISTEMA_INTERNO ?: ""
        service.getUrl(HandleBeneficiario(id_SISTEMA_INTERNO)).enqueue({
            // HTTP failures, null bodies and status false are all ignored, as is the error
            // callback, leaving previously cached values unchanged.
            if(it.isSuccessful && it.body() != null &&  it.body()?.status == true) {
                salvarCarteirinhaCodigo(id_SISTEMA_INTERNO, it.body()?.data);
                salvarCarteirinhaDashboard(id_SISTEMA_INTERNO, it.body()?.data)
            }
        }, {
        })
    }

    private fun salvarCarteirinhaCodigo(id_SISTEMA_INTERNO: String, carterinhaDashborad: CarterinhaDashborad?) {
        if (carterinhaDashborad != null) {
            val edit = PreferenceManager.getDefaultSharedPreferences(activity).edit()
            try {
                edit.putString(CARTEIRINHA_MATRICULA_DASHBOARD + id_SISTEMA_INTERNO, carterinhaDashborad.carteirinhamatricula)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            edit.apply()
        }
    }

    private fun salvarCarteirinhaDashboard(id_SISTEMA_INTERNO: String, carterinhaDashborad: CarterinhaDashborad?) {
        if (carterinhaDashborad != null) {
            val edit = PreferenceManager.getDefaultSharedPreferences(activity).edit()
            try {
                edit.putString(CARTEIRINHA_DASHBOARD + id_SISTEMA_INTERNO, carterinhaDashborad.carteirinhaPdfBase64)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            edit.apply()
        }
    }
}
