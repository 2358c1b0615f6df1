/*
 * Sends the user's acceptance of one terms version to the server and, when the reply confirms it,
 * records the acceptance locally and tells the caller. onPreExecute puts up a loading dialog.
 * doInBackground builds the request from the logged-in record and decodes the reply into
 * retornoAceitoTermosUso. onPostExecute closes the dialog and acts on that reply. The reply field
 * is read only after doInBackground has returned true, and that happens only once the field has
 * been assigned.
 */
package br.com.lannevio.lgpd

import android.content.Context
import android.os.AsyncTask

import androidx.fragment.app.FragmentManager

import br.com.lannevio.Application
import br.com.lannevio.androidlib.widget.DialogCarregando
import br.com.lannevio.configuracao.ProcessoConfiguracao
import br.com.lannevio.login.AceitoTermosUsoTO
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.to.CriticaMensageriaTO
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LgpdPrefs
import br.com.lannevio.util.LogHelper
import br.com.lannevio.util.RequestHelper
import br.com.lannevio.util.RetornoSemListaGenericWS

import java.io.IOException
import java.util.HashMap

/**
 * Setting fecharDialog to false leaves the loading dialog open after the task ends, so a following
 * step can keep using it.
 */
class ProcessoConfirmaTermos(
    private val context: Context,
    private val fm: FragmentManager,
    private val versaoAceita: String,
    private val onPostExecuteFinished: OnPostExecuteFinished,
    private val fecharDialog: Boolean = true
) : AsyncTask<Void, Void?, Boolean>() {

    private val customizacaoCliente = CustomizacaoCliente(context)

    private lateinit var retornoAceitoTermosUso: RetornoSemListaGenericWS<AceitoTermosUsoTO?, CriticaMensageriaTO>

    interface OnPostExecuteFinished {
        fun doSomething()
    }

    override fun onPreExecute() {
        super.onPreExecute()
        // The tag check stops a second dialog from stacking when one with the same tag is already
        // showing, such as one added by ProcessoRetornaUltimoTermoValido.
        if (fm.findFragmentByTag("DialogCarregando") == null) {
            val fragment = DialogCarregando()
            fm.beginTransaction().add(fragment, "DialogCarregando").commitAllowingStateLoss()
        }
    }

    override fun doInBackground(vararg params: Void?): Boolean? {
        try {
            val requestParams: MutableMap<String, String> = HashMap()
            val urlFinal = customizacaoCliente.urlLanneVioLgpd + "confirmaTermo"
            val grupoFamiliaDAO = GrupoFamiliaDAO(Application.getAppContext())
            // Without a logged-in record nothing is sent and the task returns false, so
            // onPostExecute only closes the dialog and the listener is not called.
            val logado = grupoFamiliaDAO.findLogado() ?: return false

            val tel_celular = logado.loginTO.getTEL_CELULAR()
            val tel = logado.loginTO.getTEL()

            requestParams["id_plataforma"] = "1"
            // The accepted version goes in as id_termo_uso, while the contact fields come from the
            // logged-in record and its loginTO.
            requestParams["id_termo_uso"] = versaoAceita
            requestParams["telefone"] = tel_celular
            requestParams["email"] = logado.email
            requestParams["telefoneFixo"] = tel
            requestParams["nome"] = logado.nome

            val json =
                RequestHelper(context).post("ProcessoConfirmaTermos", urlFinal, requestParams)
            val responseType = ProcessoConfiguracao.mapper.typeFactory.constructParametricType(
                RetornoSemListaGenericWS::class.java,
                AceitoTermosUsoTO::class.java,
                CriticaMensageriaTO::class.java
            )
            // Only IOException is caught below. On that path the field stays unassigned, so false
            // is returned and onPostExecute never reads it.
            retornoAceitoTermosUso = ProcessoConfiguracao.mapper.readValue(json, responseType)
        } catch (e: IOException) {
            LogHelper.log(e)
            return false
        }
        return true
    }

    override fun onPostExecute(result: Boolean?) {
        if (fecharDialog) {
            val fragment = fm.findFragmentByTag("DialogCarregando")
            fragment?.apply { fm.beginTransaction().remove(this).commitAllowingStateLoss() }
        }
        if (result == true) {
            // doSomething is only called on success with status true. On any other outcome the
            // listener hears nothing.
            if (retornoAceitoTermosUso.status) {
                LgpdPrefs.setUltimoTermosUsoAceito(
                    context,
                    retornoAceitoTermosUso.data.isAceito,
                    retornoAceitoTermosUso.data.dataAceite
                )
                onPostExecuteFinished.doSomething()
            }
        }
    }
}
