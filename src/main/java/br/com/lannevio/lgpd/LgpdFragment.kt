/*
 * Shows the data-protection terms and records the user's answer. onViewCreated loads the current
 * terms in the background; the callback stores them and calls updateViews, which fills the
 * version, dates and HTML texts. It also reveals the accept and refuse buttons while the terms are
 * unaccepted. Accepting confirms the loaded version and closes the activity, refusing logs out and
 * closes the task, and the share item downloads a PDF.
 */
package br.com.lannevio.lgpd

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import br.com.lannevio.FragmentExtended
import br.com.lannevio.androidlib.widget.DialogCarregando
import br.com.lannevio.login.ProcessoLogout
import br.com.lannevio.login.UltimoTermoUsoTO
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.util.AsynctaskHelper
import br.com.lannevio.util.CustomizacaoCliente
import br.com.lannevio.util.LgpdPrefs
import br.com.tcsistemas.common.date.DataHelper

import com.bradebex.cassi.R

class LgpdFragment : FragmentExtended() {

    companion object {
        fun newInstance(): Fragment {
            return LgpdFragment()
        }
    }

    /**
     * Built in onViewCreated; updateViews and dialogFecharApp read it, so neither may run before
     * that point.
     */
    private lateinit var customizacaoCliente: CustomizacaoCliente
    /**
     * Null until the background load delivers the terms; the accept button and updateViews read it
     * through safe calls.
     */
    private var ultimoTermoUsoTO: UltimoTermoUsoTO? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ly_lgpd_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        context?.let { context ->
            customizacaoCliente = CustomizacaoCliente(context)

            ProcessoRetornaUltimoTermoValido(
                context,
                null,
                object : ProcessoRetornaUltimoTermoValido.OnPostExecuteFinished {
                    override fun doSomething(ultimoTermoUsoTO: UltimoTermoUsoTO?) {
                        // A null result means no valid terms came back, so the host activity is
                        // closed; otherwise the result is stored and the views are filled inside
                        // runOnUiThread.
                        if (ultimoTermoUsoTO == null) activity?.finish()
                        else runOnUiThread {
                            this@LgpdFragment.ultimoTermoUsoTO = ultimoTermoUsoTO
                            updateViews()
                        }
                    }
                }, false
            )
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

            requireView().findViewById<LinearLayout>(R.id.llBotaoAceitarTermos)
                ?.setOnClickListener {
                    // If the button is pressed before the terms have loaded, no version is known
                    // and a blank one is sent.
                    val versao = ultimoTermoUsoTO?.versao ?: ""
                    ProcessoConfirmaTermos(
                        context,
                        childFragmentManager,
                        versao,
                        object : ProcessoConfirmaTermos.OnPostExecuteFinished {
                            override fun doSomething() {
                                activity?.finish()
                            }
                        }
                    )
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }

            requireView().findViewById<LinearLayout>(R.id.llBotaoNegarTermos)
                ?.setOnClickListener { dialogFecharApp() }
        }
    }

    private fun updateViews() {
        val context = context ?: return

        // The options menu, and with it the share item, is turned on only once terms are loaded,
        // so the PDF cannot be requested while the screen is still loading.
        setHasOptionsMenu(true)

        requireView().findViewById<ProgressBar>(R.id.progressCarregaTermos)
            ?.visibility = View.GONE

        requireView().findViewById<ScrollView>(R.id.scrollTermos)
            ?.visibility = View.VISIBLE

        // The accept and refuse card stays hidden unless the latest terms are still unaccepted, so
        // users who already accepted can only read them.
        if (!LgpdPrefs.getUltimoTermosUsoAceito(context)) {
            requireView().findViewById<CardView>(R.id.cvBotoesAceitarNaoAceitar)
                ?.visibility = View.VISIBLE

            if (customizacaoCliente.txtOrientativoRodapeLanneVioLgpd.isNotBlank()) {
                requireView().findViewById<TextView>(R.id.txtAoContinuar)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.txtSeNaoAceitar)?.visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.vDotted3)?.visibility = View.VISIBLE

                // The customised footer text is split on the two-character sequence backslash
                // followed by n, not on a real line break. For example, A\nB puts A in
                // txtAoContinuar and B in txtSeNaoAceitar, and any third piece is ignored.
                val list = customizacaoCliente.txtOrientativoRodapeLanneVioLgpd.split("\\n")

                if (list.isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.txtAoContinuar)?.text = list[0]
                    if (list.size > 1) {
                        requireView().findViewById<TextView>(R.id.txtSeNaoAceitar)?.text = list[1]
                    }
                }
            }
        }

        requireView().findViewById<TextView>(R.id.txtVersaoTermosUso)?.text =
            "Versão ${ultimoTermoUsoTO?.versao}"

        // The update date is parsed with the YYYYtcMMtcDDHHmmss pattern and reformatted by
        // DataHelper.format before display.
        requireView().findViewById<TextView>(R.id.txtAtualizadoTermosUso)?.text =
            "Atualizado em ${DataHelper.format(
                DataHelper.parse(
                    ultimoTermoUsoTO?.dataAtualizacao,
                    DataHelper.FormatoData.YYYYtcMMtcDDHHmmss
                )
            )}"

        // The acceptance-date line stays hidden unless a previous acceptance date is stored, and
        // it uses the same parse and format as the update date.
        LgpdPrefs.getDataUltimoTermosUsoAceito(context)?.let {
            requireView().findViewById<TextView>(R.id.txtDataAceite)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtDataAceite)?.text =
                "Data do aceite: ${DataHelper.format(
                    DataHelper.parse(
                        it,
                        DataHelper.FormatoData.YYYYtcMMtcDDHHmmss
                    )
                )}"
        }

        requireView().findViewById<TextView>(R.id.txtTermosCliente)?.let {
            // From API level N the flags overload of Html.fromHtml is used with no flags; older
            // devices fall back to the deprecated single-argument form.
            it.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(ultimoTermoUsoTO?.termoOperadora, 0)
            else
                @Suppress("DEPRECATION")
                Html.fromHtml(ultimoTermoUsoTO?.termoOperadora)
        }

        requireView().findViewById<TextView>(R.id.txtTermosMobile)?.let {
            val html = if (ultimoTermoUsoTO != null) ultimoTermoUsoTO?.termoMobile else null

            it.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(html, 0)
            else
                @Suppress("DEPRECATION")
                Html.fromHtml(html)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_lgpd, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The loading dialog is added before the download task starts; the item counts as handled
        // even when no activity is attached.
        if (item.itemId == R.id.action_share) {
            activity?.let {
                addDialogCarregando()

                ProcessoDownloadLgpdPdf(it)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun addDialogCarregando() {
        // Added to the activity's fragment manager with no container view, under the tag
        // DialogCarregando.
        val fragment: Fragment = DialogCarregando()
        val transaction = activity?.supportFragmentManager?.beginTransaction()
        transaction?.add(fragment, "DialogCarregando")
        transaction?.commit()
    }

    private fun isUsuarioLogado(): Boolean {
        return GrupoFamiliaDAO(context).findLogado() != null
    }

    private fun dialogFecharApp() {
        // Refusing must be confirmed. Fechar app runs ProcessoLogout, and only when it reports
        // success and was not cancelled does it dismiss the dialog and close every activity of the
        // task. Voltar just dismisses.
        AlertDialog.Builder(context)
            .setTitle(getString(R.string.app_name))
            .setMessage(customizacaoCliente.txtNaoAceitoTermosLgpd)
            .setPositiveButton("Fechar app") { di, _ ->
                AsynctaskHelper.executeAsyncTask(object : ProcessoLogout(
                    fragmentManager,
                    context
                ) {
                    override fun onPostExecute(success: Boolean) {
                        super.onPostExecute(success)
                        if (success && !isCancelled) {
                            di?.dismiss()
                            activity?.finishAffinity()
                        }
                    }
                })
            }
            .setNegativeButton("Voltar") { di, _ ->
                di?.dismiss()
            }
            .create()
            .show()
    }
}
