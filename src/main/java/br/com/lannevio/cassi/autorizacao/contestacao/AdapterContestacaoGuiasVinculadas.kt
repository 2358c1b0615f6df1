/*
 * Shows a mixed list in a RecyclerView. AutorizacaoAnexos items become guide rows; other items
 * become event rows whose quantity, justification and checkbox write straight back into their
 * GuiaDetalheEvento. getItemViewType picks type 1 or 2 by item class, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder casts the holder to match. Checkbox changes are
 * reported to IEventsAllChanged as ADD or REMOVE. checkAll and removeAll only set shared flags and
 * rebind every row, and each event row applies those flags when it is bound.
 */
package br.com.lannevio.cassi.autorizacao.contestacao

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.lannevio.cassi.autorizacao.contestacao.ContestacaoAutorizacaoFragment.CounterContestacao
import br.com.lannevio.cassi.autorizacao.contestacao.ContestacaoAutorizacaoFragment.IEventsAllChanged
import br.com.lannevio.cassi.autorizacao.model.AutorizacaoAnexos
import br.com.lannevio.cassi.autorizacao.model.GuiaDetalheAnexo
import br.com.lannevio.cassi.autorizacao.model.GuiaDetalheEvento

import com.bradebex.cassi.R

/**
 * listGuiasVinculadas is both the data source and the model being edited: event rows change its
 * GuiaDetalheEvento objects in place. listGuiaDetalheAnexo is only read, to decide whether a guide
 * row shows its arrow.
 */
class AdapterContestacaoGuiasVinculadas(
    private val context: Context,
    private val listGuiasVinculadas: MutableList<Any>,
    private val listGuiaDetalheAnexo: List<GuiaDetalheAnexo>,
    private val iEventsAllChanged: IEventsAllChanged
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * While true, each contestable event row bound is forced to checked. An uncheck by the user
     * clears it again.
     */
    private var isToCheckAll = false
    /**
     * Set by removeAll; cleared once the last position is bound or by checkAll(true).
     */
    private var isRemoveAll = false
    /**
     * Positions already unchecked by the current removeAll.
     */
    private val posicoesRemovidas = mutableSetOf<Int>()

    /**
     * Type 1 gets the detail-event layout in a VinculadaViewHolder, and every other type gets the
     * guide layout in an EventoViewHolder. The casts in onBindViewHolder rely on this pairing.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        if (viewType == 1) getDetalheEvento(parent)
        else getVinculada(parent)

    override fun getItemCount() = listGuiasVinculadas.size

    private fun getDetalheEvento(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view =
            inflater.inflate(R.layout.ly_autorizacao_detalhe_evento, parent, false)
        return VinculadaViewHolder(view)
    }

    private fun getVinculada(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view =
            inflater.inflate(R.layout.ly_autorizacao_contestar_guia_principal_cassi, parent, false)
        return EventoViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {
                val detailEvent = viewHolder as VinculadaViewHolder
                val autorizacaoAnexos = listGuiasVinculadas[position] as AutorizacaoAnexos
                detailEvent.statusTitleEventDetalhe?.text = autorizacaoAnexos.tipoAnexos
                detailEvent.nrGuiaEventDetalhe?.text =
                    context.getString(R.string.numero_da_guia, autorizacaoAnexos.numeroGuiaPrestador)
                detailEvent.solicitacaoEventDetalhe?.text = autorizacaoAnexos.dataSolicitacao
                detailEvent.prazoAtendimentoEventDetalhe?.text = autorizacaoAnexos.prazoAtendimento
                detailEvent.statusEventDetalhe?.let {
                    it.text = autorizacaoAnexos.status
                    it.setTextColor(Color.parseColor(autorizacaoAnexos.corWeb ?: "#FFFFFF"))
                }

                detailEvent.statusCorEventDetail?.setBackgroundColor(
                    Color.parseColor(autorizacaoAnexos.corWeb ?: "#FFFFFF")
                )
                // Every bind resets the row to the hidden detail view with the arrow turned 180
                // degrees, so a recycled row does not carry over an earlier state.
                detailEvent.viewEventDetail?.visibility = View.GONE
                detailEvent.imgArrowShowHideEvent?.rotation = 180F

                // Esconde a seta quando nenhum anexo corresponde a esta guia
                val searchCorrectLock = listGuiaDetalheAnexo.any { it.handleAnexo == autorizacaoAnexos.handleAnexo }

                detailEvent.imgArrowShowHideEvent?.visibility = if (searchCorrectLock) View.VISIBLE else View.GONE
            }
            2 -> {
                val eventosViewHolder = viewHolder as EventoViewHolder
                val getGuiaDetalheEvento = listGuiasVinculadas[position] as? GuiaDetalheEvento
                eventosViewHolder.descricaoAutorizacao?.text =
                    getGuiaDetalheEvento?.descricaoAutorizacao
                eventosViewHolder.codigo?.text = getGuiaDetalheEvento?.estrutura

                if (getGuiaDetalheEvento != null) {
                    // A zero quantity is raised to 1 on first bind, so the amount shown and edited
                    // never starts below one.
                    if (getGuiaDetalheEvento.quantidadeContestar == 0)
                        getGuiaDetalheEvento.quantidadeContestar = 1
                }

                val quantidadeContestada = getGuiaDetalheEvento?.quantidadeContestada?.toInt() ?: 0
                val quantidadeAutorizada =
                    getGuiaDetalheEvento?.quantidadeAutorizada?.toInt() ?: 0

                // For a contestable event the free amount is authorised minus already contested.
                // For example, 5 authorised and 2 contested shows "3". Otherwise it shows "0".
                if (getGuiaDetalheEvento != null && getGuiaDetalheEvento.isContestar)
                    eventosViewHolder.qtdLivreContestar?.text =
                        (quantidadeAutorizada - quantidadeContestada).toString()
                else
                    eventosViewHolder.qtdLivreContestar?.text = "0"
                eventosViewHolder.qtdSolic?.text = getGuiaDetalheEvento?.quantidadeContestar.toString()
                eventosViewHolder.qtdAutoriz?.text = getGuiaDetalheEvento?.quantidadeAutorizada
                eventosViewHolder.qtdContestada?.text = getGuiaDetalheEvento?.quantidadeContestada

                eventosViewHolder.viewBottomEvent?.visibility = View.VISIBLE
                eventosViewHolder.btnAdd?.setOnClickListener {
                    if (getGuiaDetalheEvento != null) {
                        val autorizada = getGuiaDetalheEvento.quantidadeAutorizada
                        // The upper limit reads the authorised amount again on each click but uses
                        // the contested amount captured at bind. With 5 authorised and 2
                        // contested, the amount stops at 3.
                        if (autorizada != null && getGuiaDetalheEvento.quantidadeContestar < autorizada.toInt() - quantidadeContestada) {
                            getGuiaDetalheEvento.quantidadeContestar += 1
                            eventosViewHolder.qtdSolic?.text =
                                getGuiaDetalheEvento.quantidadeContestar.toString()
                        }
                    }
                }

                // The lower limit is 1, matching the floor set at bind.
                eventosViewHolder.btnRemove?.setOnClickListener {
                    if (getGuiaDetalheEvento != null) {
                        if (getGuiaDetalheEvento.quantidadeContestar > 1) {
                            getGuiaDetalheEvento.quantidadeContestar -= 1
                            eventosViewHolder.qtdSolic?.text =
                                getGuiaDetalheEvento.quantidadeContestar.toString()
                        }
                    }
                }

                // The old watcher must come off before setText. Otherwise restoring this item's
                // text would fire the watcher of the item this recycled holder showed before and
                // overwrite that item's justification.
                eventosViewHolder.justificativaWatcher?.let {
                    eventosViewHolder.edtJustificativa.removeTextChangedListener(it)
                }
                // Restaura a justificativa já informada para o evento
                if (getGuiaDetalheEvento?.justificativaContestacao != "")
                    eventosViewHolder.edtJustificativa.setText(getGuiaDetalheEvento?.justificativaContestacao)
                else
                    eventosViewHolder.edtJustificativa.setText("")

                // Each keystroke copies the whole current text into the event, so the model always
                // holds what is typed.
                val justificativaWatcher = object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        if (getGuiaDetalheEvento != null) {
                            getGuiaDetalheEvento.justificativaContestacao = s.toString()
                        }
                    }
                }
                eventosViewHolder.edtJustificativa.addTextChangedListener(justificativaWatcher)
                // The watcher is kept on the holder so that the next bind can remove it.
                eventosViewHolder.justificativaWatcher = justificativaWatcher

                if (getGuiaDetalheEvento != null) {
                    if (getGuiaDetalheEvento.isContestar) {
                        eventosViewHolder.checkContestarEvent?.isEnabled = true
                        // Clearing the listener before setting isChecked from the model keeps a
                        // rebind from reporting ADD or REMOVE for a state that did not change.
                        eventosViewHolder.checkContestarEvent?.setOnCheckedChangeListener(null)
                        eventosViewHolder.checkContestarEvent?.isChecked =
                            getGuiaDetalheEvento.checked
                        // Checking reports ADD with the current check-all flag. Unchecking also
                        // ends check-all for later binds and reports REMOVE with false.
                        eventosViewHolder.checkContestarEvent?.setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                getGuiaDetalheEvento.checked = true
                                iEventsAllChanged.onEventsAllChanges(
                                    isToCheckAll,
                                    CounterContestacao.ADD,
                                    getGuiaDetalheEvento
                                )
                            } else {
                                getGuiaDetalheEvento.checked = false
                                isToCheckAll = false
                                iEventsAllChanged.onEventsAllChanges(
                                    false,
                                    CounterContestacao.REMOVE,
                                    getGuiaDetalheEvento
                                )
                            }
                        }
                        // This runs after the listener is attached. An unchecked box turned on
                        // here therefore fires the listener, marks the event checked and reports
                        // ADD, which is how checkAll reaches each bound row.
                        if (isToCheckAll) {
                            eventosViewHolder.checkContestarEvent?.isChecked = isToCheckAll
                        }

                        // add returns false for a position already handled, so each position is
                        // unchecked at most once per removeAll. If the box was checked, setting it
                        // false fires the listener, which reports REMOVE and clears check-all.
                        if (isRemoveAll && posicoesRemovidas.add(position)) {
                            getGuiaDetalheEvento.checked = false
                            eventosViewHolder.checkContestarEvent?.isChecked = false
                        }
                    } else {
                        // A non-contestable event is disabled and shown unchecked. Its listener is
                        // removed first, so this reports nothing.
                        eventosViewHolder.checkContestarEvent?.isEnabled = false
                        eventosViewHolder.checkContestarEvent?.setOnCheckedChangeListener(null)
                        eventosViewHolder.checkContestarEvent?.isChecked = false
                    }

                    // Binding the last position ends the removeAll. Positions bound after that
                    // keep their model state.
                    if (position == listGuiasVinculadas.size - 1) {
                        isRemoveAll = false
                    }
                }

            }
        }
    }

    /**
     * checkAll(false) only stops forcing checks. Boxes are not unchecked, so each row shows its
     * model's checked value on the next bind.
     */
    fun checkAll(check: Boolean) {
        isToCheckAll = check
        // Checking all again ends a remove-all that is still pending.
        if (check) isRemoveAll = false
        notifyDataSetChanged()
    }

    /**
     * The set is emptied so that every position can be unchecked once more by this new removeAll.
     */
    fun removeAll() {
        isRemoveAll = true
        posicoesRemovidas.clear()
        notifyDataSetChanged()
    }

    /**
     * Only AutorizacaoAnexos is type 1. Anything else is type 2, and its bind reads it with a safe
     * cast to GuiaDetalheEvento.
     */
    override fun getItemViewType(position: Int) =
        if (listGuiasVinculadas[position] is AutorizacaoAnexos) 1
        else 2

    /**
     * Holds the guide-row views, found once per holder. Each lookup is nullable, so a view missing
     * from the layout just skips its setter in onBindViewHolder.
     */
    inner class VinculadaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val viewEventDetail: View? = itemView.findViewById(R.id.viewEventDetail)
        internal val imgArrowShowHideEvent: ImageView? = itemView.findViewById(R.id.imgArrowShowHideEvent)
        internal val statusTitleEventDetalhe: TextView? = itemView.findViewById(R.id.statusTitleEventDetalhe)
        internal val statusEventDetalhe: TextView? = itemView.findViewById(R.id.statusEventDetalhe)
        internal val nrGuiaEventDetalhe: TextView? = itemView.findViewById(R.id.nrGuiaEventDetalhe)
        internal val solicitacaoEventDetalhe: TextView? = itemView.findViewById(R.id.solicitacaoEventDetalhe)
        internal val prazoAtendimentoEventDetalhe: TextView? = itemView.findViewById(R.id.prazoAtendimentoEventDetalhe)
        internal val statusCorEventDetail: LinearLayout? = itemView.findViewById(R.id.statusCorEventDetail)
    }

    /**
     * Holds the event-row views. edtJustificativa is the only view typed as non-null, and
     * justificativaWatcher tracks the one listener currently attached to it.
     */
    inner class EventoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val checkContestarEvent: CheckBox? = itemView.findViewById(R.id.checkContestarEvent)
        internal val viewBottomEvent: View? = itemView.findViewById(R.id.viewBottomEvent2)
        internal val descricaoAutorizacao: TextView? = itemView.findViewById(R.id.descricaoAutorizacao)
        internal val codigo: TextView? = itemView.findViewById(R.id.codigo)
        internal val qtdSolic: TextView? = itemView.findViewById(R.id.qtdContes)
        internal val qtdAutoriz: TextView? = itemView.findViewById(R.id.qtdAutoriz)
        internal val btnAdd: ImageButton? = itemView.findViewById(R.id.btnAdd)
        internal val btnRemove: ImageButton? = itemView.findViewById(R.id.btnRemove)
        internal val edtJustificativa: EditText = itemView.findViewById(R.id.edtJustificativa)
        internal var justificativaWatcher: TextWatcher? = null
        internal val qtdContestada: TextView? = itemView.findViewById(R.id.qtdContestada)
        internal val qtdLivreContestar: TextView? = itemView.findViewById(R.id.qtdLivreContestar)
    }
}
