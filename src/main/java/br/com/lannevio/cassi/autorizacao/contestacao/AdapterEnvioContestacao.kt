/*
 * Shows a read-only list of contested items as RecyclerView rows, each with a description, the
 * contested quantity and the justification. The list holds items of any type, so the type is
 * checked while binding each row. Only GuiaDetalheEvento and GuiaDetalhePrincipal supply values.
 * Any other item gets a row with blank values. The adapter keeps no state besides the list it is
 * given.
 */
package br.com.lannevio.cassi.autorizacao.contestacao

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.lannevio.cassi.autorizacao.model.GuiaDetalheEvento
import br.com.lannevio.cassi.autorizacao.model.GuiaDetalhePrincipal

import com.bradebex.cassi.R

/**
 * getItemCount reads this list's size on every call, so there is one row per element, duplicates
 * included.
 */
class AdapterEnvioContestacao(
        private val listGuiaContestar: List<Any>) : RecyclerView.Adapter<AdapterEnvioContestacao.ViewHolder>() {

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ly_adapter_envio_contestacao, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the TextViews in each row
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val evento: String
        val qtdContestada: String
        val justificativaContestacao: String?

        val item = listGuiaContestar[position]

        // Both accepted types expose the same three fields, but no common type is checked here, so
        // each branch reads them on its own. An item of any other type leaves every value blank
        // instead of failing.
        when (item) {
            is GuiaDetalheEvento -> {
                // A null description shows as an empty line.
                evento = item.descricaoAutorizacao ?: ""
                // A quantity of 3, for example, is shown as "Qtd. contestada: 3".
                qtdContestada = item.quantidadeContestar.toString()
                justificativaContestacao = item.justificativaContestacao
            }
            is GuiaDetalhePrincipal -> {
                evento = item.descricaoAutorizacao ?: ""
                qtdContestada = item.quantidadeContestar.toString()
                justificativaContestacao = item.justificativaContestacao
            }
            else -> {
                evento = ""
                qtdContestada = ""
                justificativaContestacao = ""
            }
        }

        holder.txtEvento.text = evento
        holder.txtQtdContestada.text = "Qtd. contestada: $qtdContestada"
        // A null justification leaves the row reading "Justificativa: " with nothing after it.
        holder.txtJustificativaContestacao.text = "Justificativa: ${justificativaContestacao ?: ""}"
    }

    // total number of rows
    override fun getItemCount(): Int {
        return listGuiaContestar.size
    }

    // holds the views of a row
    inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is looked up once per holder, so binding a reused row only sets its text.
         */
        internal val txtEvento: TextView = itemView.findViewById(com.bradebex.mobile.R.id.txtEvento)
        internal val txtQtdContestada: TextView = itemView.findViewById(com.bradebex.mobile.R.id.txtQtdContestada)
        internal val txtJustificativaContestacao: TextView = itemView.findViewById(com.bradebex.mobile.R.id.txtJustificativaContestacao)
    }
}
