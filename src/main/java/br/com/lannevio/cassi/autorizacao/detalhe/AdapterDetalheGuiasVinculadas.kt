/*
 * Shows linked authorization guides in a RecyclerView as expandable groups: each AutorizacaoAnexos
 * header row can open to insert, directly below it, the GuiaDetalheAnexo event rows whose
 * handleAnexo matches its own. The row list is shared and mutable, so expanding and collapsing
 * change it in place and notify the adapter of each inserted or removed position. getItemViewType
 * picks the holder by the element's runtime class, and onBindViewHolder casts on that same type,
 * so the list may hold only these two kinds. Each header's open or closed state lives in its own
 * state field.
 */
package br.com.lannevio.cassi.autorizacao.detalhe

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.lannevio.cassi.autorizacao.Util
import br.com.lannevio.cassi.autorizacao.model.AutorizacaoAnexos
import br.com.lannevio.cassi.autorizacao.model.EventState
import br.com.lannevio.cassi.autorizacao.model.GuiaDetalheAnexo

import com.bradebex.cassi.R

/**
 * listAutorizacaoAnexo holds both headers and the event rows spliced in after them.
 * listEventGuiasVinculadas is read only as the pool that expanded children are drawn from.
 */
class AdapterDetalheGuiasVinculadas(
    private val context: Context,
    private val listAutorizacaoAnexo: MutableList<Any>,
    private val listEventGuiasVinculadas: List<GuiaDetalheAnexo>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Every element that is not an AutorizacaoAnexos, including the inserted GuiaDetalheAnexo
     * children, gets type 2. That value must match VIEW_TYPE_LINKED_EVENT_GUIDES.
     */
    override fun getItemViewType(position: Int): Int {
        return when (listAutorizacaoAnexo[position]) {
            is AutorizacaoAnexos -> 1
            else ->2
        }
    }

    /**
     * Type 2 inflates the event-row layout; 1 and any other value inflate the header layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            2 -> getLinkedEventGuidesView(parent)
            else -> getLinkedGuidesView(parent)
        }
    }

    override fun getItemCount(): Int {
        return listAutorizacaoAnexo.size
    }

    override fun onBindViewHolder(itemHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {

            // The item itself is already a child row copied from listEventGuiasVinculadas. Only
            // its first event is shown, and get(0) requires eventos to be non-empty when it is
            // present.
            VIEW_TYPE_LINKED_EVENT_GUIDES -> {
                val item = listAutorizacaoAnexo[position] as GuiaDetalheAnexo
                val holder = itemHolder as LinkedEventGuidesHolder
                val guiaEventoList = listEventGuiasVinculadas.find { it.handleAnexo == item.handleAnexo }
                val countEvents = guiaEventoList?.eventos?.size
                val guiaEvento = item.eventos?.get(0)
                holder.descricaoAutorizacao?.text = guiaEvento?.descricaoAutorizacao
                holder.codigo?.text = guiaEvento?.estrutura
                holder.qtdSolic?.text = guiaEvento?.quantidadeSolicitada
                holder.qtdAutoriz?.text = guiaEvento?.quantidadeAutorizada
                // A missing contested quantity counts as "0", so the contested block stays hidden
                // unless the value parses above zero.
                val quantidadeContestada = guiaEvento?.quantidadeContestada ?: "0"
                if (quantidadeContestada.toInt() > 0) {
                    holder.llQtdContestada?.visibility = View.VISIBLE
                    holder.qtdContestada?.text = guiaEvento?.quantidadeContestada
                } else {
                    holder.llQtdContestada?.visibility = View.GONE
                }

            }
            else -> {
                val item = listAutorizacaoAnexo[position] as AutorizacaoAnexos
                val holder = itemHolder as LinkedGuidesHolder
                // Collects every child for this header by handleAnexo. An empty result hides the
                // arrow, and clicks then do nothing.
                val guiaEventoList = listEventGuiasVinculadas.filter { it.handleAnexo == item.handleAnexo }

                if (guiaEventoList.isEmpty()) holder.imgArrowShowHideEvent?.visibility = View.GONE
                else holder.imgArrowShowHideEvent?.visibility = View.VISIBLE

                // The listener captures this item and its children at bind time. It looks up the
                // header's current index with indexOf because earlier expansions may have shifted
                // it since binding.
                holder.itemView.setOnClickListener {
                    when {
                        guiaEventoList.isNotEmpty() -> {
                            when (item.state) {
                                // When closed, the arrow turns 0→180 and the header's detail view
                                // is hidden. The children are then inserted one after another
                                // below the header. For example, a header at index 2 with two
                                // children puts them at 3 and 4.
                                EventState.CLOSED.value -> {

                                    holder.imgArrowShowHideEvent?.let { animateArrow(it) }
                                    holder.viewEventDetail?.visibility = View.GONE

                                    var indexNewEvent = listAutorizacaoAnexo.indexOf(item)

                                    for (itemGuiaEvento in guiaEventoList) {
                                        indexNewEvent += 1
                                        listAutorizacaoAnexo.add(indexNewEvent, itemGuiaEvento)
                                        notifyItemInserted(indexNewEvent)
                                    }
                                    item.state = EventState.OPENDED.value
                                }

                                // When open, the arrow turns back, and the detail view reappears
                                // after a 250 ms delay.
                                EventState.OPENDED.value -> {
                                    holder.imgArrowShowHideEvent?.let { animateArrow(it, true) }
                                    val handler = Handler()
                                    handler.postDelayed({
                                        holder.viewEventDetail?.post {
                                            holder.viewEventDetail.visibility = View.VISIBLE
                                        }
                                    }, 250)

                                    // Assumes the children still sit directly after the header.
                                    // For example, a header at index 3 with two children collects
                                    // positions 4 and 5.
                                    var position = listAutorizacaoAnexo.indexOf(item)
                                    val posicoesFilhos = mutableListOf<Int>()

                                    for (itemGuiaEvento in guiaEventoList) {
                                        position += 1
                                        posicoesFilhos.add(position)
                                    }

                                    // Indexes follow the original list order while removing
                                    val iterator = listAutorizacaoAnexo.iterator()
                                    // withIndex numbers the elements as they were before any
                                    // removal, so each index can be checked against the positions
                                    // computed above. Subtracting the number of positions already
                                    // removed gives the adapter's current position. With 4 and 5,
                                    // both notifications are for position 4.
                                    for ((index, _) in iterator.withIndex()) {
                                        if (posicoesFilhos.contains(index)) {
                                            iterator.remove()
                                            notifyItemRemoved(index - posicoesFilhos.indexOf(index))
                                        }
                                    }

                                    posicoesFilhos.clear()
                                    item.state = EventState.CLOSED.value
                                }
                            }
                        }
                        else -> return@setOnClickListener
                    }
                }

                holder.statusTitleEventDetalhe?.text = item.tipoAnexos
                holder.nrGuiaEventDetalhe?.text =
                    context.getString(R.string.numero_da_guia, item.numeroGuiaPrestador)
                holder.solicitacaoEventDetalhe?.text = item.dataSolicitacao

                // Reset to GONE first because holders are recycled. Only the three waiting-type
                // statuses with a non-null deadline make it visible again.
                holder.lyPrazoAutorizacao.visibility = View.GONE
                when (item.status) {
                    Util.CONDICAO_PRAZO,
                    Util.CONDICAO_AGUARDANDO_DOCUMENTACAO,
                    Util.CONDICAO_AGUARDANDO_JUSTIFICATIVA_TECNICA -> {
                        if (item.prazoAtendimento != null) {
                            holder.lyPrazoAutorizacao.visibility = View.VISIBLE
                            holder.prazoAtendimentoEventDetalhe?.text = item.prazoAtendimento
                        }
                    }

                }

                // With no corWeb, the fallback parses as white. The status text and the colour bar
                // share that colour.
                holder.statusEventDetalhe?.let {
                    it.text = item.status
                    it.setTextColor(Color.parseColor(item.corWeb ?: "#FFFFFF"))
                }

                holder.statusCorEventDetail?.setBackgroundColor(
                    Color.parseColor(item.corWeb ?: "#FFFFFF")
                )

            }
        }

    }

    /**
     * Rotates the arrow between 0 and 180 degrees over 300 ms. isToClose runs the rotation in
     * reverse, from 180 back to 0.
     */
    private fun animateArrow(imgView: View, isToClose: Boolean = false) {
        val valueAnimator: ValueAnimator
        when {
            isToClose -> {
                valueAnimator = ValueAnimator.ofFloat(180f, 0f)
                valueAnimator.addUpdateListener {
                    val rotateValue = it.animatedValue as Float
                    imgView.rotation = rotateValue
                }
                valueAnimator.duration = 300
                valueAnimator.start()
            }
            else -> {
                valueAnimator = ValueAnimator.ofFloat(0f, 180f)
                valueAnimator.addUpdateListener {
                    val rotateValue = it.animatedValue as Float
                    imgView.rotation = rotateValue
                }
                valueAnimator.duration = 300
                valueAnimator.start()
            }
        }

    }

    /**
     * The header layout is inflated without attaching it, as RecyclerView adds the view itself.
     */
    private fun getLinkedGuidesView(parent: ViewGroup): RecyclerView.ViewHolder {

        val layoutView =
            LayoutInflater.from(parent.context).inflate(
                R.layout.ly_autorizacao_detalhe_evento,
                parent,
                false
            )

        return LinkedGuidesHolder(layoutView)
    }

    private fun getLinkedEventGuidesView(parent: ViewGroup): RecyclerView.ViewHolder {

        val layoutView =
            LayoutInflater.from(parent.context).inflate(
                R.layout.ly_autorizacao_detalhe_header_evento_cassi,
                parent,
                false
            )

        return LinkedEventGuidesHolder(layoutView)
    }

    /**
     * Most views are looked up as nullable, so binding skips any the layout lacks.
     * lyPrazoAutorizacao is used without a null check.
     */
    inner class LinkedGuidesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal val viewEventDetail: View? = itemView.findViewById(R.id.viewEventDetail)
        internal val imgArrowShowHideEvent: ImageView? = itemView.findViewById(R.id.imgArrowShowHideEvent)
        internal val statusTitleEventDetalhe: TextView? =
            itemView.findViewById(R.id.statusTitleEventDetalhe)
        internal val statusEventDetalhe: TextView? = itemView.findViewById(R.id.statusEventDetalhe)
        internal val nrGuiaEventDetalhe: TextView? = itemView.findViewById(R.id.nrGuiaEventDetalhe)
        internal val solicitacaoEventDetalhe: TextView? =
            itemView.findViewById(R.id.solicitacaoEventDetalhe)
        internal val prazoAtendimentoEventDetalhe: TextView? =
            itemView.findViewById(R.id.prazoAtendimentoEventDetalhe)
        internal val statusCorEventDetail: LinearLayout? = itemView.findViewById(R.id.statusCorEventDetail)
        internal val lyPrazoAutorizacao = itemView.findViewById<LinearLayout>(R.id.ly_prazo_autorizacao)
    }

    inner class LinkedEventGuidesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val viewBottomEvent: View? = itemView.findViewById(R.id.viewBottomEvent)
        internal val descricaoAutorizacao: TextView? = itemView.findViewById(R.id.descricaoAutorizacao)
        internal val codigo: TextView? = itemView.findViewById(R.id.codigo)
        internal val qtdSolic: TextView? = itemView.findViewById(R.id.qtdSolic)
        internal val qtdAutoriz: TextView? = itemView.findViewById(R.id.qtdAutoriz)
        internal val qtdContestada: TextView? = itemView.findViewById(R.id.txt_qtd_contestada)
        internal val llQtdContestada: LinearLayout? = itemView.findViewById(R.id.ll_qtd_constestada)

    }

    /**
     * This is the event-row view type; header rows use 1.
     */
    companion object {
        private const val VIEW_TYPE_LINKED_EVENT_GUIDES = 2
    }

}
