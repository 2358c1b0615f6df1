/*
 * Binds a list of authorization records to RecyclerView rows. Each row shows the record's header
 * fields, a procedure summary and up to three attachment slots. onCreateViewHolder inflates the
 * row layout, and ItemListViewHolder caches its child views. onBindViewHolder fills those views
 * and hands the attachment slots to showAnexo1, showAnexo2 and showAnexo3. Tapping a row opens the
 * detail screen through the navigation controller found from mainView.
 */
package br.com.lannevio.cassi.autorizacao.listagem

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import br.com.lannevio.cassi.autorizacao.model.Autorizacao

import com.bradebex.cassi.R

/**
 * context resolves the formatted string resources. mainView is used only to look up the
 * NavController on click, so it must sit inside a navigation host or the lookup throws.
 * listAutorizacoes is indexed directly by adapter position.
 */
class AutorizacaoItemAdapter(
    private val context: Context,
    private val mainView: View,
    private val listAutorizacoes: List<Autorizacao>
):
    RecyclerView.Adapter<AutorizacaoItemAdapter.ItemListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ly_autorizacao_item_list_cassi, parent, false)
        return ItemListViewHolder(view)
    }

    override fun getItemCount(): Int = listAutorizacoes.size

    override fun onBindViewHolder(holder: ItemListViewHolder, position: Int) {
        val autorizacao = listAutorizacoes[position]
        // A null corWeb falls back to white. A non-null value must be a color string that
        // Color.parseColor accepts, or binding throws. The same color also tints the status text
        // below.
        holder.layoutColor.setBackgroundColor(Color.parseColor(autorizacao.corWeb ?: "#FFFFFF"))
        holder.textTitleStatus.text = autorizacao.tipoGuia ?: ""
        // A null guide number becomes an empty string, so the numero_da_guia format placeholder
        // still gets an argument.
        holder.textNumeroGuia.text = context.getString(R.string.numero_da_guia, autorizacao.numeroGuiaSolicitacao ?: "")
        holder.textParticipante.text = autorizacao.nomeBeneficiario ?: ""
        holder.textSituacao.text = autorizacao.status ?: ""
        holder.textSituacao.setTextColor(Color.parseColor(autorizacao.corWeb ?: "#FFFFFF"))
        holder.textDataSolicitacao.text = autorizacao.dataAutorizacao

        val sizeProcedimentos = autorizacao.procedimentos.size

        // Zero procedures shows a single space, and one procedure shows its own description, which
        // may be null. Any larger count shows a prompt, so 3 procedures gives "Existem 3
        // procedimentos, clique para visualizar."
        holder.textProcedimentos.text = when (sizeProcedimentos) {
            0 -> " "
            1 -> {
                val procedimento = autorizacao.procedimentos[0]
                procedimento?.descricaoAutorizacao
            }
            else -> "Existem $sizeProcedimentos procedimentos, clique para visualizar."
        }

        // Rows are recycled, so all three attachment slots are hidden first. Otherwise a holder
        // reused from a row with more attachments would keep stale cards visible.
        holder.linearAnexo1.visibility = View.GONE
        holder.linearAnexo2.visibility = View.GONE
        holder.linearAnexo3.visibility = View.GONE
        // The attachment count picks which slots appear. Zero reveals viewCardUm, one or two show
        // that many detail cards, and three or more show both detail cards plus the summary card
        // for the rest.
        when(autorizacao.anexos.size) {
            0 -> holder.viewCardUm?.visibility = View.VISIBLE
            1 -> showAnexo1(holder, autorizacao)
            2 -> {
                showAnexo1(holder, autorizacao)
                showAnexo2(holder, autorizacao)
            }
            else -> {
                showAnexo1(holder, autorizacao)
                showAnexo2(holder, autorizacao)
                showAnexo3(holder, autorizacao)
            }
        }
        // The whole record is passed to the detail destination under "autorizacaoParam" as a
        // Serializable, and the detail screen must read it under that same key.
        holder.itemView.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable("autorizacaoParam", autorizacao)
            Navigation.findNavController(mainView).navigate(R.id.action_autorizacao_fragment_to_detalhe_autorizacao_fragment, bundle)
        }
    }

    private fun showAnexo1(holder: ItemListViewHolder, item: Autorizacao) {
        holder.linearAnexo1.visibility = View.VISIBLE
        // Reads index 0 without a bounds check, so it relies on onBindViewHolder calling it only
        // when anexos is non-empty. A null element yields white and blank status text.
        holder.layoutColor1.setBackgroundColor(Color.parseColor(item.anexos[0]?.corWeb ?: "#FFFFFF"))
        val autorizacaoAnexo = item.anexos[0]
        holder.textTitleStatusChild1.text = autorizacaoAnexo?.tipoAnexos
        holder.textNumeroGuiaChild1.text = context.getString(R.string.numero_da_guia, autorizacaoAnexo?.autorizacao ?: "")
        holder.textSituacaoChild1.text = autorizacaoAnexo?.status ?: ""
        holder.textSituacaoChild1.setTextColor(Color.parseColor(autorizacaoAnexo?.corWeb ?: "#FFFFFF"))
        holder.textDataSolicitacaoChild1.text = autorizacaoAnexo?.dataSolicitacao
    }

    private fun showAnexo2(holder: ItemListViewHolder, item: Autorizacao) {
        holder.linearAnexo2.visibility = View.VISIBLE
        // Reads index 1 directly, so it is only safe when the list holds at least two attachments,
        // which the caller guarantees.
        holder.layoutColor2.setBackgroundColor(Color.parseColor(item.anexos[1]?.corWeb ?: "#FFFFFF"))
        val autorizacaoAnexo = item.anexos[1]
        holder.textTitleStatusChild2.text = autorizacaoAnexo?.tipoAnexos
        holder.textNumeroGuiaChild2.text = context.getString(R.string.numero_da_guia, autorizacaoAnexo?.autorizacao ?: "")
        holder.textSituacaoChild2.text = autorizacaoAnexo?.status ?: ""
        holder.textSituacaoChild2.setTextColor(Color.parseColor(autorizacaoAnexo?.corWeb ?: "#FFFFFF"))
        holder.textDataSolicitacaoChild2.text = autorizacaoAnexo?.dataSolicitacao
    }

    private fun showAnexo3(holder: ItemListViewHolder, item: Autorizacao) {
        holder.linearAnexo3.visibility = View.VISIBLE
        // The first two attachments already have cards, so the rest are counted. Five attachments
        // give 3 and the plural string, while three give 1 and the singular string.
        val qtnAutorizacoesAdicionais = item.anexos.size - 2
        if (qtnAutorizacoesAdicionais == 1) {
            holder.textQtdAutorizacoesAdicionais.text =
                context.getString(R.string.qtd_autorizacao_restante, qtnAutorizacoesAdicionais)
        } else if (qtnAutorizacoesAdicionais > 1) {
            holder.textQtdAutorizacoesAdicionais.text =
                context.getString(R.string.qtd_autorizacoes_restantes, qtnAutorizacoesAdicionais)
        }
    }

    /**
     * The views are looked up once per inflated row, so each bind only assigns values.
     */
    inner class ItemListViewHolder(itemView: View):
        RecyclerView.ViewHolder(itemView) {
        internal val textTitleStatus = itemView.findViewById<TextView>(R.id.textview_title)
        internal val textNumeroGuia = itemView.findViewById<TextView>(R.id.textview_protocolo)
        internal val textParticipante = itemView.findViewById<TextView>(R.id.textview_participante)
        internal val textProcedimentos = itemView.findViewById<TextView>(R.id.textview_procedimentos)
        internal val textSituacao = itemView.findViewById<TextView>(R.id.textview_situacao)
        internal val textDataSolicitacao = itemView.findViewById<TextView>(R.id.textview_data_solicitacao)
        internal val textTitleStatusChild1 = itemView.findViewById<TextView>(R.id.textview_title_child_1)
        internal val textNumeroGuiaChild1 = itemView.findViewById<TextView>(R.id.textview_protocolo_child_1)
        internal val textSituacaoChild1 = itemView.findViewById<TextView>(R.id.textview_situacao_child_1)
        internal val textDataSolicitacaoChild1 = itemView.findViewById<TextView>(R.id.textview_data_solicitacao_child_1)
        internal val textTitleStatusChild2 = itemView.findViewById<TextView>(R.id.textview_title_child_2)
        internal val textNumeroGuiaChild2 = itemView.findViewById<TextView>(R.id.textview_protocolo_child_2)
        internal val textSituacaoChild2 = itemView.findViewById<TextView>(R.id.textview_situacao_child_2)
        internal val textDataSolicitacaoChild2 = itemView.findViewById<TextView>(R.id.textview_data_solicitacao_child_2)
        internal val textQtdAutorizacoesAdicionais = itemView.findViewById<TextView>(R.id.textQtdAutorizacoesAdicionais)
        internal val layoutColor = itemView.findViewById<LinearLayout>(R.id.layout_color)
        internal val layoutColor1 = itemView.findViewById<LinearLayout>(R.id.layout_color_1)
        internal val layoutColor2 = itemView.findViewById<LinearLayout>(R.id.layout_color_2)
        internal val linearAnexo1 = itemView.findViewById<CardView>(R.id.linearAnexo1)
        internal val linearAnexo2 = itemView.findViewById<ConstraintLayout>(R.id.linearAnexo2)
        internal val linearAnexo3 = itemView.findViewById<CardView>(R.id.linearAnexo3)
        /**
         * Nullable because the call site uses a safe call, so a layout without this id does not
         * fail.
         */
        internal val viewCardUm: View? = itemView.findViewById(R.id.viewCardUm)
    }
}
