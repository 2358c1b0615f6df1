/*
 * Binds a checkable list of authorization services, keeping each row's selection in the item's
 * isChecked flag. Rows are rebuilt from those flags on bind. Toggling a row's checkbox, directly
 * or by tapping the row, writes the flag back and tells OnAllSelectedListener whether every item
 * is now checked and how many are. selectAll, unselectAll and getSelectedItens work on the same
 * list, so callers read the selection through these flags.
 */
package br.com.lannevio.cassi.autorizacao

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import br.com.lannevio.autorizacao.ServicoAutorizacao

import com.bradebex.cassi.R

class AutorizacaoAdapter(
    val context: Context,
    var autorizacoes: ArrayList<ServicoAutorizacao> = arrayListOf(),
    val onAllSelectedListener: OnAllSelectedListener
) : RecyclerView.Adapter<AutorizacaoAdapter.AutorizacaoViewHolder>() {

    inner class AutorizacaoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkEvent: AppCompatCheckBox = itemView.findViewById(R.id.checkEvent)
        val txtServiceTitle: TextView = itemView.findViewById(R.id.textview_titulo_servico)
        val txtServiceCode: TextView = itemView.findViewById(R.id.textview_codigo_servico)
        val txtServiceSelectedQt: TextView = itemView.findViewById(R.id.textview_qt_solicitado)
        val txtServiceAuthorizedQt: TextView = itemView.findViewById(R.id.textview_qt_autorizada)
        val divider: View = itemView.findViewById(R.id.divider)
        val selectedMask: View = itemView.findViewById(R.id.mask)
    }

    /**
     * onAllItemsUnselected fires whenever at least one item is unchecked, not only when none are
     * checked.
     */
    interface OnAllSelectedListener {
        fun onAllItemsSelected()

        fun onAllItemsUnselected()

        fun onSelectedItensCountChanged(count: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AutorizacaoViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.ly_autorizacao_detalhe_servico_cassi, null)
        return AutorizacaoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return autorizacoes.size
    }

    override fun onBindViewHolder(holder: AutorizacaoViewHolder, position: Int) {
        if (position == 0) {
            // Only the first row hides its divider, so separators appear between rows but not
            // above the list.
            holder.divider.visibility = View.GONE
        } else {
            holder.divider.visibility = View.VISIBLE
        }

        // Tapping anywhere on the row flips the checkbox, which in turn runs the change listener
        // below.
        holder.itemView.setOnClickListener {
            holder.checkEvent.isChecked = !holder.checkEvent.isChecked
        }

        holder.checkEvent.visibility = View.VISIBLE
        // A recycled holder still carries the listener bound to its previous position
        holder.checkEvent.setOnCheckedChangeListener(null)
        // Set while no listener is attached, so restoring the stored state does not trigger the
        // callbacks.
        holder.checkEvent.isChecked = autorizacoes[position].isChecked
        holder.selectedMask.visibility =
            if (!autorizacoes[position].isChecked) View.GONE else View.VISIBLE

        holder.checkEvent.setOnCheckedChangeListener { _, isChecked ->
            autorizacoes[position].isChecked = isChecked

            // Holds the unchecked items. For example, with 3 items of which 2 are checked this
            // holds 1, so onAllItemsUnselected fires and the count reported is 3 - 1 = 2.
            val s = autorizacoes.filterNot { it.isChecked }
            if (s.isEmpty()) {
                onAllSelectedListener.onAllItemsSelected()
            } else {
                onAllSelectedListener.onAllItemsUnselected()
            }

            onAllSelectedListener.onSelectedItensCountChanged(autorizacoes.size - s.size)
        }

        val autorizacao = autorizacoes[position]

        holder.txtServiceTitle.setTypeface(null, Typeface.BOLD)
        holder.txtServiceTitle.text = autorizacao.dsProcedimento
        holder.txtServiceCode.text = autorizacao.codProcedimento
        holder.txtServiceSelectedQt.text = autorizacao.qtSolicitada
        holder.txtServiceAuthorizedQt.text = autorizacao.qtAutorizada
    }

    /**
     * Sets every flag and rebinds. Binding restores state with the listener detached, so no
     * OnAllSelectedListener callback fires here.
     */
    fun selectAll() {
        autorizacoes.forEach {
            it.isChecked = true
        }
        notifyDataSetChanged()
    }

    fun unselectAll() {
        autorizacoes.forEach {
            it.isChecked = false
        }
        notifyDataSetChanged()
    }

    fun getSelectedItens(): ArrayList<ServicoAutorizacao> {
        // Returns a new list holding the checked items in adapter order.
        return ArrayList(autorizacoes.filter { it.isChecked })
    }

}
