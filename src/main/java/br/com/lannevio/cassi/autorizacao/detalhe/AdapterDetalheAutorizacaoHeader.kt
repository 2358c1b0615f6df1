/*
 * Shows the header rows of an authorization detail as a RecyclerView list, one row per
 * GuiaDetalhePrincipal. The adapter inflates one layout per row, the holder looks up its views
 * once, and each bind copies a row's text fields into them. The bottom view shows only on the last
 * row, and the contested-quantity block shows only when that count is above zero.
 */
package br.com.lannevio.cassi.autorizacao.detalhe

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.lannevio.cassi.autorizacao.model.GuiaDetalhePrincipal

import com.bradebex.cassi.R

class AdapterDetalheAutorizacaoHeader(private val listAutorizacaoDetalhe: List<GuiaDetalhePrincipal>) :
    RecyclerView.Adapter<AdapterDetalheAutorizacaoHeader.HeaderHolder>() {

    /**
     * Views are looked up once per holder and stay nullable, so every bind uses safe calls and
     * skips any view the layout lacks.
     */
    inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val viewBottomEvent: View?
        internal val codigo: TextView?
        internal val descricaoAutorizacao: TextView?
        internal val qtdSolic: TextView?
        internal val qtdAutoriz: TextView?
        internal val qtdContestada: TextView?

        internal val llQtdContestada: LinearLayout?

        init {
            viewBottomEvent = itemView.findViewById(R.id.viewBottomEvent)
            descricaoAutorizacao = itemView.findViewById(R.id.descricaoAutorizacao)
            codigo = itemView.findViewById(R.id.codigo)
            qtdSolic = itemView.findViewById(R.id.qtdSolic)
            qtdAutoriz = itemView.findViewById(R.id.qtdAutoriz)
            qtdContestada = itemView.findViewById(R.id.txt_qtd_contestada)
            llQtdContestada = itemView.findViewById(R.id.ll_qtd_constestada)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.ly_autorizacao_detalhe_header_evento_cassi, parent, false)
        return HeaderHolder(view)
    }

    override fun getItemCount(): Int {
        return listAutorizacaoDetalhe.size
    }

    override fun onBindViewHolder(holder: HeaderHolder, position: Int) {
        val row: GuiaDetalhePrincipal? = listAutorizacaoDetalhe[position]
        holder.descricaoAutorizacao?.text = row?.descricaoAutorizacao
        holder.codigo?.text = row?.estrutura
        holder.qtdSolic?.text = row?.quantidadeSolicitada
        holder.qtdAutoriz?.text = row?.quantidadeAutorizada

        // Only the last row shows the bottom view, e.g. size 3 makes position 2 visible. Every
        // other row sets GONE, which clears the state a recycled holder keeps from its last row.
        if (position + 1 == listAutorizacaoDetalhe.size) {
            holder.viewBottomEvent?.visibility = View.VISIBLE
        } else {
            holder.viewBottomEvent?.visibility = View.GONE
        }

        // A missing count falls back to "0", so it parses and hides the contested row.
        val quantidadeContestada: String = row?.quantidadeContestada ?: "0"

        // toInt throws NumberFormatException for text that is not a plain integer. "3" shows the
        // block with "3", while "0" or a missing count hides it.
        if (quantidadeContestada.toInt() > 0) {
            holder.llQtdContestada?.visibility = View.VISIBLE
            holder.qtdContestada?.text = row?.quantidadeContestada
        } else {
            holder.llQtdContestada?.visibility = View.GONE
        }
    }

}
