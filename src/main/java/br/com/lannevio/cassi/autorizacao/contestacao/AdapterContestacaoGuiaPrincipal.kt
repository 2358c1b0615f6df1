/*
 * A RecyclerView adapter that shows one row per GuiaDetalhePrincipal so the user can contest it,
 * and writes each edit straight back into that item. Each row shows the authorized, contested and
 * still-free quantities, a plus/minus stepper for the amount to contest, a justification field and
 * a checkbox. Checkbox toggles are reported to the fragment through IEventsAllChanged as ADD or
 * REMOVE. checkAll and removeAll set adapter-wide flags and rebind every row, and onBindViewHolder
 * applies those flags while it binds each row.
 */
package br.com.lannevio.cassi.autorizacao.contestacao

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.lannevio.cassi.autorizacao.model.GuiaDetalhePrincipal

import com.bradebex.cassi.R

class AdapterContestacaoGuiaPrincipal(
    private val listAutorizacaoDetalhe: List<GuiaDetalhePrincipal>,
    private val iEventsAllChanged: ContestacaoAutorizacaoFragment.IEventsAllChanged
) :
    RecyclerView.Adapter<AdapterContestacaoGuiaPrincipal.ViewHolder>() {
    /**
     * Set by checkAll and kept until checkAll is called again, so every enabled row bound
     * meanwhile is forced to checked.
     */
    private var isToCheckAll = false
    /**
     * Set by removeAll and cleared once the last position has been bound.
     */
    private var isRemoveAll = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view: View = layoutInflater.inflate(
            R.layout.ly_autorizacao_contestar_guia_principal_cassi,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listAutorizacaoDetalhe.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: Any = listAutorizacaoDetalhe[position]
        val listDetailPortal: GuiaDetalhePrincipal? =
            if (item is GuiaDetalhePrincipal) item else null

        holder.descricaoAutorizacao?.text = listDetailPortal?.descricaoAutorizacao
        holder.codigo?.text = listDetailPortal?.estrutura

        // A zero amount to contest is raised to 1 during binding, so the stepper never shows less
        // than its minimum. This changes the model itself.
        if (listDetailPortal != null && listDetailPortal.quantidadeContestar == 0) {
            listDetailPortal.quantidadeContestar = 1
        }

        // Quantities are stored as text and must hold integer digits, or toInt throws; null counts
        // as 0.
        val quantidadeContestada: Int =
            listDetailPortal?.quantidadeContestada?.toInt() ?: 0

        val quantidadeAutorizada: Int =
            listDetailPortal?.quantidadeAutorizada?.toInt() ?: 0


        // Example: authorized 5, contested 2 gives 3 free. Rows that can't be contested show 0.
        if (listDetailPortal != null && listDetailPortal.isContestar) {
            holder.qtdLivreContestar?.text = (quantidadeAutorizada - quantidadeContestada).toString()
        } else {
            holder.qtdLivreContestar?.text = "0"
        }

        holder.qtdSolic?.text = listDetailPortal?.quantidadeContestar.toString()
        holder.qtdAutoriz?.text = listDetailPortal?.quantidadeAutorizada
        holder.qtdContestada?.text = listDetailPortal?.quantidadeContestada

        holder.viewBottomEvent?.visibility = View.VISIBLE

        holder.btnAdd?.setOnClickListener {
            // Adding is allowed only while quantidadeContestar is below authorized minus
            // contested. With 5 and 2 the value can reach 3; at 3 the test 3 < 3 fails. A null
            // authorized value blocks adding.
            if (listDetailPortal != null && listDetailPortal.quantidadeAutorizada?.toInt()
                    ?.let { it1 -> listDetailPortal.quantidadeContestar < it1 - quantidadeContestada } == true
            ) {
                listDetailPortal.quantidadeContestar += 1
                holder.qtdSolic?.text = listDetailPortal.quantidadeContestar.toString()
            }
        }

        holder.btnRemove?.setOnClickListener {
            // Removing stops at 1, the same floor set during binding.
            if (listDetailPortal != null && listDetailPortal.quantidadeContestar > 1) {
                listDetailPortal.quantidadeContestar--
                holder.qtdSolic?.text = listDetailPortal.quantidadeContestar.toString()
            }
        }

        // A recycled holder still carries the watcher of its previous item. Removing it before
        // setText stops the new text from being written into that old item.
        holder.edtJustificativa.removeTextChangedListener(holder.watcherJustificativa)

        // An empty justification clears the field. A null value passes this check and is
        // handed to setText.
        if (listDetailPortal?.justificativaContestacao != "") {
            holder.edtJustificativa.setText(listDetailPortal?.justificativaContestacao)
        } else {
            holder.edtJustificativa.setText("")
        }

        // The watcher captures this row's item and is kept on the holder so the next bind can
        // detach it.
        holder.watcherJustificativa = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                listDetailPortal?.justificativaContestacao = s.toString()
            }
        }
        holder.edtJustificativa.addTextChangedListener(holder.watcherJustificativa)

        if (listDetailPortal != null) {
            // The listener is cleared before isChecked is restored, so restoring the state doesn't
            // fire a callback.
            holder.checkContestarEvent?.setOnCheckedChangeListener(null)
            if (listDetailPortal.isContestar) {
                holder.checkContestarEvent?.isEnabled = true
                holder.checkContestarEvent?.isChecked = listDetailPortal.checked
                holder.checkContestarEvent?.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        listDetailPortal.checked = true
                        iEventsAllChanged.onEventsAllChanges(
                            isToCheckAll,
                            ContestacaoAutorizacaoFragment.CounterContestacao.ADD,
                            listDetailPortal
                        )
                    } else {
                        listDetailPortal.checked = false
                        iEventsAllChanged.onEventsAllChanges(
                            isToCheckAll,
                            ContestacaoAutorizacaoFragment.CounterContestacao.REMOVE,
                            listDetailPortal
                        )
                    }
                }
                // The listener is already attached here. If the box was unchecked, this sets
                // checked to true and sends ADD with isToCheckAll true. A box that was already
                // checked sends nothing.
                if (isToCheckAll) {
                    holder.checkContestarEvent?.isChecked = true
                }

                // This runs after the check-all step. If both flags are set, a row can send ADD
                // and then REMOVE. The model is cleared first, and the listener fires REMOVE only
                // if the box was checked.
                if (isRemoveAll) {
                    listDetailPortal.checked = false
                    holder.checkContestarEvent?.isChecked = false
                }
            } else {
                // The listener was cleared above, so disabling and unchecking a row that can't be
                // contested sends no callback.
                holder.checkContestarEvent?.isEnabled = false
                holder.checkContestarEvent?.isChecked = false
            }
        }

        // Rows bound after this point, for example while scrolling, are no longer cleared by
        // removeAll.
        if (position == listAutorizacaoDetalhe.size - 1) {
            isRemoveAll = false
        }
    }

    /**
     * notifyDataSetChanged rebinds the rows, and the flag is applied in onBindViewHolder.
     */
    fun checkAll(check: Boolean) {
        isToCheckAll = check
        notifyDataSetChanged()
    }

    fun removeAll() {
        isRemoveAll = true
        notifyDataSetChanged()
    }

    /**
     * Each view is looked up once per holder. Every view is nullable except edtJustificativa.
     */
    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        internal val checkContestarEvent: CheckBox? = itemView.findViewById(com.bradebex.mobile.R.id.checkContestarEvent)
        internal val viewBottomEvent: View? = itemView.findViewById(com.bradebex.mobile.R.id.viewBottomEvent2)

        internal val descricaoAutorizacao: TextView? =
            itemView.findViewById(com.bradebex.mobile.R.id.descricaoAutorizacao)
        internal val codigo: TextView? =
            itemView.findViewById(com.bradebex.mobile.R.id.codigo)
        internal val qtdSolic: TextView? =
            itemView.findViewById(com.bradebex.mobile.R.id.qtdContes)
        internal val qtdAutoriz: TextView? =
            itemView.findViewById(com.bradebex.mobile.R.id.qtdAutoriz)
        internal val btnAdd: ImageButton? =
            itemView.findViewById(com.bradebex.mobile.R.id.btnAdd)
        internal val btnRemove: ImageButton? =
            itemView.findViewById(com.bradebex.mobile.R.id.btnRemove)
        internal val edtJustificativa: EditText =
            itemView.findViewById(com.bradebex.mobile.R.id.edtJustificativa)
        internal val qtdContestada: TextView? =
            itemView.findViewById(com.bradebex.mobile.R.id.qtdContestada)
        internal val qtdLivreContestar: TextView? =
            itemView.findViewById(com.bradebex.mobile.R.id.qtdLivreContestar)
        /**
         * Holds the listener attached for the current item, or null before the first bind.
         */
        internal var watcherJustificativa: TextWatcher? = null


    }
}
