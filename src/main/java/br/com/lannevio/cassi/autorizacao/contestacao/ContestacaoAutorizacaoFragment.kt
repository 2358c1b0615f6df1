/*
 * Shows one authorization's header data with its main guide events and linked guide events, lets
 * the user pick events to contest, and passes the picks to the next screen. The Autorizacao and
 * AutorizacaoDetalhe arrive as serialized arguments and are read in onCreateView. onViewCreated
 * then sets up the toolbar, fills the lists and adapters, and wires the select-all controls. The
 * two adapters report each tick or untick through IEventsAllChanged. The fragment records the item
 * in listGuiaContestar, keeps the select-all checkbox in step under the syncingCheckAll flag, and
 * refreshes the count label. The send button validates the selection, asks for confirmation and
 * navigates with the selection.
 */
package br.com.lannevio.cassi.autorizacao.contestacao

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import br.com.lannevio.cassi.autorizacao.Util
import br.com.lannevio.cassi.autorizacao.model.Autorizacao
import br.com.lannevio.cassi.autorizacao.model.AutorizacaoDetalhe
import br.com.lannevio.cassi.autorizacao.model.GuiaDetalheAnexo
import br.com.lannevio.cassi.autorizacao.model.GuiaDetalheEvento
import br.com.lannevio.cassi.autorizacao.model.GuiaDetalhePrincipal
import br.com.lannevio.util.AlertAndroid
import br.com.tcsistemas.common.string.StringHelper

import com.bradebex.cassi.R

import java.io.Serializable

class ContestacaoAutorizacaoFragment : Fragment() {

    /**
     * Flattened list given to the linked-guides adapter: each anexo from autorizacaoTO, followed
     * by the events of its matching detail anexo, so it mixes two item types.
     */
    private val listGuiasVinculadas: MutableList<Any> = mutableListOf()
    /**
     * Detail anexos that matched an anexo in autorizacaoTO by handleAnexo; the select-all count
     * walks their events.
     */
    private val listGuiaDetalheAnexo: MutableList<GuiaDetalheAnexo> = mutableListOf()
    /**
     * Holds the main guide entries, used here only for the select-all count; the adapter receives
     * the detail's own list.
     */
    private val listGuiaDetalhePrincipal: MutableList<GuiaDetalhePrincipal> = mutableListOf()
    /**
     * Items currently selected for contesting, added and removed by the adapter callbacks; the
     * send button validates this list and passes it on.
     */
    private val listGuiaContestar: MutableList<Any> = mutableListOf()
    private var autorizacaoTO: Autorizacao? = null
    private var autorizacaoDetalhe: AutorizacaoDetalhe? = null
    private lateinit var mainView: View

    private var adapterContestacaoGuiasVinculadas: AdapterContestacaoGuiasVinculadas? = null
    private var adapterContestacaoGuiaPrincipal: AdapterContestacaoGuiaPrincipal? = null

    /**
     * Mirror of the selection size; updateEventSelected resets it from listGuiaContestar each time
     * the label is refreshed.
     */
    private var counterContestacao = 0
    /**
     * True only while an adapter callback assigns the select-all checkbox, so the checkbox's
     * change listener returns at once during that assignment.
     */
    private var syncingCheckAll = false

    companion object {

        /**
         * The keys used here must match the ones read back in onCreateView; either value may be
         * null, and the header views then get null text and the white fallback color.
         */
        fun newInstance(autorizacaoTO: Autorizacao?, autorizacaoDetalhe: AutorizacaoDetalhe?) =
                ContestacaoAutorizacaoFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("autorizacaoParam", autorizacaoTO)
                        putSerializable("autorizacaoGuiaPrincipalAnexos", autorizacaoDetalhe)
                    }
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        autorizacaoTO = arguments?.getSerializable("autorizacaoParam") as? Autorizacao
        autorizacaoDetalhe = arguments?.getSerializable("autorizacaoGuiaPrincipalAnexos") as? AutorizacaoDetalhe
        // Inflated without a parent, so layout params on the layout's root are not applied;
        // mainView is kept for the navigation call in the confirm dialog.
        mainView = inflater.inflate(R.layout.ly_contestar_autorizacao_cassi, null)
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        configToolbar()
        configGuides()
        configEvents()

        val btnEnviar = requireView().findViewById<Button>(com.bradebex.mobile.R.id.buttonEnviarContestacao)

        btnEnviar?.setOnClickListener {
            activity?.let { fragmentActivity ->
                if (listGuiaContestar.isEmpty()) {
                    AlertAndroid.showConfirmDialog(fragmentActivity, "Selecione um evento", "Por favor, selecione pelo menos um evento!")
                    return@setOnClickListener
                }

                // Any checked item with a blank justification stops the send; items that are
                // neither GuiaDetalheEvento nor GuiaDetalhePrincipal are skipped here and in the
                // summary below.
                listGuiaContestar.forEach {
                    if (it is GuiaDetalheEvento) {
                        if (it.checked && StringHelper.isBlank(it.justificativaContestacao)) {
                            AlertAndroid.showConfirmDialog(fragmentActivity, "Selecione um evento", "Por favor, preencha a justificativa!")
                            return@setOnClickListener
                        }
                    } else if (it is GuiaDetalhePrincipal) {
                        if (it.checked && StringHelper.isBlank(it.justificativaContestacao)) {
                            AlertAndroid.showConfirmDialog(fragmentActivity, "Selecione um evento", "Por favor, preencha a justificativa!")
                            return@setOnClickListener
                        }
                    }
                }

                // The summary has one line per selection; e.g. estrutura 10101, description
                // Consulta and quantity 2 give "10101 - Consulta - Qtd.: 2" followed by a newline.
                var msgEventos = ""

                listGuiaContestar.forEach {
                    if (it is GuiaDetalheEvento) {
                        msgEventos += "${it.estrutura} - ${it.descricaoAutorizacao} - Qtd.: ${it.quantidadeContestar}\n"
                    } else if (it is GuiaDetalhePrincipal) {
                        msgEventos += "${it.estrutura} - ${it.descricaoAutorizacao} - Qtd.: ${it.quantidadeContestar}\n"
                    }
                }

                // Only the positive button navigates; the negative one just closes the dialog and
                // leaves the selection as it is.
                AlertAndroid.showYesNoDialog(context, "Confirmar contestação?", msgEventos, DialogInterface.OnClickListener { dialog, _ ->
                    val args = Bundle().apply {
                        putSerializable("autorizacaoTO", autorizacaoTO)
                        // mutableListOf yields an ArrayList, so the cast to Serializable succeeds
                        // for the list itself.
                        putSerializable("listGuiaContestar", listGuiaContestar as Serializable)
                    }
                    Navigation.findNavController(mainView).navigate(R.id.action_contestacao_autorizacao_fragment_to_envio_contestacao_autorizacao_fragment, args)
                    dialog.dismiss()
                }, DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                })
            }
        }
    }

    /**
     * Clears the title and shows the arrow as the up indicator; does nothing when the host is not
     * an AppCompatActivity or has no action bar.
     */
    private fun configToolbar() {
        (activity as? AppCompatActivity)?.supportActionBar?.run {
            title = ""
            setHomeAsUpIndicator(R.drawable.ic_arrow)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Fills the header views and both recycler lists from the arguments, and returns at once
     * without a context. The three backing lists are cleared first so a repeat call does not
     * duplicate rows, while listGuiaContestar is left as it is.
     */
    private fun configGuides() {
        context ?: return

        listGuiasVinculadas.clear()
        listGuiaDetalheAnexo.clear()
        listGuiaDetalhePrincipal.clear()

        // The linked adapter is created over the still empty lists, which are filled in place
        // further down and then announced with notifyDataSetChanged.
        adapterContestacaoGuiasVinculadas = AdapterContestacaoGuiasVinculadas(context!!, listGuiasVinculadas, listGuiaDetalheAnexo, object : IEventsAllChanged {
            override fun onEventsAllChanges(checkAll: Boolean, counterContestacao: CounterContestacao, guia: Any) {
                // Deferred with post so the checkbox and counter change after the adapter's
                // callback returns. Assigning isChecked here only syncs the checkbox; the
                // listener from configEvents skips it.
                view?.findViewById<RecyclerView>(com.bradebex.mobile.R.id.recyclerVinculadasGuides)?.post {
                    syncingCheckAll = true
                    view?.findViewById<CheckBox>(com.bradebex.mobile.R.id.checkAllEvents)?.isChecked = checkAll
                    syncingCheckAll = false

                    when (counterContestacao) {
                        CounterContestacao.ADD -> addOneToCounter(guia)
                        CounterContestacao.REMOVE -> removeOneFromCounter(guia)
                    }
                }
            }
        })

        // Nested scrolling is turned off on both recyclers; the main one gets its adapter below
        // only when the detail has a main guide list.
        view?.findViewById<RecyclerView>(com.bradebex.mobile.R.id.recyclerMainEvents)?.apply {
            ViewCompat.setNestedScrollingEnabled(this, false)
        }

        view?.findViewById<RecyclerView>(com.bradebex.mobile.R.id.recyclerVinculadasGuides)?.apply {
            ViewCompat.setNestedScrollingEnabled(this, false)
            adapter = adapterContestacaoGuiasVinculadas
        }

        // The status color comes from corWeb and falls back to white when it is null;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        view?.findViewById<TextView>(com.bradebex.mobile.R.id.textview_value_situacao)?.apply {
            text = autorizacaoTO?.status
            autorizacaoTO?.corWeb?.let {
                setTextColor(Color.parseColor(it))
            } ?: setTextColor(Color.parseColor("#FFFFFF"))
        }

        view?.findViewById<View>(com.bradebex.mobile.R.id.viewColorMainGuide)?.apply {
            autorizacaoTO?.corWeb?.let {
                setBackgroundColor(Color.parseColor(it))
            } ?: setBackgroundColor(Color.parseColor("#FFFFFF"))
        }

        view?.findViewById<TextView>(com.bradebex.mobile.R.id.textview_value_participante)?.apply {
            text = autorizacaoTO?.nomeBeneficiario
        }

        view?.findViewById<TextView>(com.bradebex.mobile.R.id.textview_value_prestador)?.apply {
            text = autorizacaoTO?.localExecucao
        }

        view?.findViewById<TextView>(com.bradebex.mobile.R.id.textview_value_cidade_origem)?.apply {
            text = autorizacaoTO?.cidade
        }

        view?.findViewById<TextView>(com.bradebex.mobile.R.id.textview_data_hora)?.apply {
            text = autorizacaoTO?.dataAutorizacao
        }

        // The deadline is only shown for pending statuses that actually have one
        val situacao = autorizacaoTO?.status
        if ((situacao == Util.CONDICAO_PRAZO ||
                situacao == Util.CONDICAO_AGUARDANDO_DOCUMENTACAO ||
                situacao == Util.CONDICAO_AGUARDANDO_JUSTIFICATIVA_TECNICA) &&
                (autorizacaoTO?.prazoAtendimento != null)) {

            view?.findViewById<TextView>(com.bradebex.mobile.R.id.textview_value_prazo)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(com.bradebex.mobile.R.id.textview_value_prazo)?.apply {
                text = autorizacaoTO?.prazoAtendimento
            }
        }

        // The adapter receives the detail's list itself, while listGuiaDetalhePrincipal holds the
        // same entries for counting; its callback behaves like the linked one but posts on
        // recyclerMainEvents.
        autorizacaoDetalhe?.guiaPrincipal?.let {
            listGuiaDetalhePrincipal.addAll(it)
            adapterContestacaoGuiaPrincipal = AdapterContestacaoGuiaPrincipal(it, object : IEventsAllChanged {
                override fun onEventsAllChanges(checkAll: Boolean, counterContestacao: CounterContestacao, guia: Any) {
                    view?.findViewById<RecyclerView>(com.bradebex.mobile.R.id.recyclerMainEvents)?.post {
                        syncingCheckAll = true
                        view?.findViewById<CheckBox>(com.bradebex.mobile.R.id.checkAllEvents)?.isChecked = checkAll
                        syncingCheckAll = false

                        when (counterContestacao) {
                            CounterContestacao.ADD -> addOneToCounter(guia)
                            CounterContestacao.REMOVE -> removeOneFromCounter(guia)
                        }
                    }
                }
            })
            view?.findViewById<RecyclerView>(com.bradebex.mobile.R.id.recyclerMainEvents)?.apply {
                adapter = adapterContestacaoGuiaPrincipal
            }
        }

        // Each anexo goes in first, then every detail anexo with the same handleAnexo is recorded
        // and its events follow. For anexos A with events e1, e2 and B with e3, the list becomes
        // A, e1, e2, B, e3; an anexo with no match appears alone.
        autorizacaoTO?.anexos?.let { anexos ->
            anexos.forEach { autorizacaoAnexo ->
                listGuiasVinculadas.add(autorizacaoAnexo)

                autorizacaoDetalhe?.anexos?.forEach { anexo ->
                    if (anexo.handleAnexo == autorizacaoAnexo?.handleAnexo) {
                        listGuiaDetalheAnexo.add(anexo)
                        anexo.eventos?.let {
                            listGuiasVinculadas.addAll(it)
                        }
                    }
                }
            }

            adapterContestacaoGuiasVinculadas?.notifyDataSetChanged()
        }
    }

    /**
     * Wires the select-all row and checkbox; a user change of the checkbox ticks or clears every
     * row, while changes made by the adapter callbacks are ignored through syncingCheckAll.
     */
    private fun configEvents() {
        view?.findViewById<LinearLayout>(com.bradebex.mobile.R.id.linearSelecionarTodosEventos)?.apply {
            // Tapping the row flips the checkbox, which in turn fires the listener below; with no
            // checkbox found, nothing happens.
            setOnClickListener { view?.findViewById<CheckBox>(com.bradebex.mobile.R.id.checkAllEvents)?.isChecked = view?.findViewById<CheckBox>(com.bradebex.mobile.R.id.checkAllEvents)?.isChecked == false }
        }

        view?.findViewById<CheckBox>(com.bradebex.mobile.R.id.checkAllEvents)?.apply {
            setOnCheckedChangeListener { buttonView, isChecked ->
                if (syncingCheckAll) return@setOnCheckedChangeListener
                if (isChecked) {
                    // Counts entries flagged isContestar among the main guides and the events of
                    // every matched anexo; updateEventSelected then sets the counter and label
                    // from listGuiaContestar's size.
                    val counterPrincipal = listGuiaDetalhePrincipal.mapNotNull {
                        if (it.isContestar) 1 else null
                    }.sumBy {
                        it
                    }

                    // Anexos with null eventos are dropped by mapNotNull, so they add zero.
                    val counterAnexos = listGuiaDetalheAnexo.mapNotNull {
                        it.eventos?.mapNotNull {
                            if (it.isContestar) 1 else null
                        }?.sumBy {
                            it
                        }
                    }.sumBy {
                        it
                    }

                    counterContestacao = counterPrincipal + counterAnexos
                    updateEventSelected()
                } else {
                    // Unchecking calls removeAll on both adapters and clears listGuiaContestar, so
                    // the label drops to the none text.
                    counterContestacao = 0
                    adapterContestacaoGuiaPrincipal?.removeAll()
                    adapterContestacaoGuiasVinculadas?.removeAll()
                    listGuiaContestar.clear()
                    updateEventSelected()
                }
                // Both branches end by passing the new state to each adapter's checkAll.
                adapterContestacaoGuiaPrincipal?.checkAll(isChecked)
                adapterContestacaoGuiasVinculadas?.checkAll(isChecked)
            }
        }
    }

    /**
     * No duplicate check is made, so the same guia added twice counts twice.
     */
    private fun addOneToCounter(guia: Any) {
        listGuiaContestar.add(guia)
        updateEventSelected()
    }

    /**
     * List.remove drops the first element equal to guia and does nothing if there is none.
     */
    private fun removeOneFromCounter(guia: Any) {
        listGuiaContestar.remove(guia)
        updateEventSelected()
    }

    /**
     * Sets counterContestacao from the selection size and picks the label: 0 shows the none
     * string, 1 the single string, and 3 fills the plural string with 3.
     */
    private fun updateEventSelected() {
        counterContestacao = listGuiaContestar.size
        if (counterContestacao == 1) {
            view?.findViewById<TextView>(com.bradebex.mobile.R.id.txtEventosSelecionados)?.text = getString(R.string.um_evento_selecionado)
        } else if (counterContestacao > 1) {
            view?.findViewById<TextView>(com.bradebex.mobile.R.id.txtEventosSelecionados)?.text = getString(R.string.multiplos_eventos_selecionados, counterContestacao)
        } else {
            view?.findViewById<TextView>(com.bradebex.mobile.R.id.txtEventosSelecionados)?.text = getString(R.string.nenhum_evento_selecionado)
        }
    }

    /**
     * Callback the adapters use to report the state the select-all checkbox should show, whether
     * the item was added to or removed from the selection, and the item itself.
     */
    interface IEventsAllChanged {
        fun onEventsAllChanges(checkAll: Boolean, counterContestacao: CounterContestacao, guia: Any)
    }

    /**
     * Tells the fragment whether the reported guia goes into or out of listGuiaContestar.
     */
    enum class CounterContestacao {
        ADD, REMOVE
    }
}
