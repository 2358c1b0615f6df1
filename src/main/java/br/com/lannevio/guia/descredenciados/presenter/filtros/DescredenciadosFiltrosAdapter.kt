/*
 * Shows one row per DescredenciadosFiltros entry, in enum order, each with a title and a detail
 * text, and passes a tapped row's filter to the predicate given by the owner. Bound holders are
 * kept by filter so that setDetailText can later write a chosen value into a row. Writing a value
 * also blanks the detail of some of the filters after that row.
 */
package br.com.lannevio.guia.descredenciados.presenter.filtros

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.lannevio.guia.descredenciados.repository.DescredenciadosFiltros
import br.com.lannevio.util.CustomizacaoCliente
import com.bradebex.cassi.R
import kotlin.properties.Delegates

class DescredenciadosFiltrosAdapter(var context: Context, var predicate: (descredenciadosFiltros: DescredenciadosFiltros) -> Unit) : RecyclerView.Adapter<DescredenciadosFiltrosAdapter.ViewHolder>(){

    /**
     * Holds the last holder bound for each filter and is filled only in onBindViewHolder, so a
     * filter whose row was never bound has no entry and setDetailText skips it.
     */
    private val holderMap:MutableMap<DescredenciadosFiltros, ViewHolder> = mutableMapOf()

    private val customizacaoCliente = CustomizacaoCliente(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.ly_item_title_detail, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = DescredenciadosFiltros.values().size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position n is the filter with ordinal n, which setDetailText and clearFilterBelow rely
        // on when they step by ordinal.
        val currentItem = DescredenciadosFiltros.values()[position]
        holder.bindView(currentItem)
        holderMap[currentItem] = holder
    }

    fun setDetailText(filtro: DescredenciadosFiltros, text: String){
        holderMap[filtro]?.detail = text
        clearFilterBelow(filtro)
    }

    // Clears the detail text of the filters that come after the given one
    private fun clearFilterBelow(filtro: DescredenciadosFiltros){
        // Recurses one ordinal at a time while at least two filters come after the current one.
        // With the five filters, setting Plano (ordinal 1) blanks TipoPrestador (5 > 3), then
        // Especialidade (5 > 4), and stops at ordinal 3 because 5 > 5 is false, so NomePrestador
        // is left as it is.
        if(DescredenciadosFiltros.values().size > filtro.ordinal + 2){
            val filtroBelow = DescredenciadosFiltros.values()[filtro.ordinal + 1]
            holderMap[filtroBelow]?.detail = ""
            clearFilterBelow(filtroBelow)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Starts from the text already in txvwDetail, and each assignment writes the new value
         * back to that view, so setting detail is how the adapter updates a row.
         */
        var detail : String by Delegates.observable(itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwDetail)?.text.toString()){
            _, _, newValue ->
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwDetail)?.text = newValue

        }

        fun bindView(currentItem: DescredenciadosFiltros){
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwTitle).text = when(currentItem){
                DescredenciadosFiltros.Estado -> DescredenciadosFiltros.Estado.value(context, customizacaoCliente)
                DescredenciadosFiltros.Plano -> (DescredenciadosFiltros.Plano).value(context, customizacaoCliente)
                DescredenciadosFiltros.TipoPrestador -> (DescredenciadosFiltros.TipoPrestador).value(context, customizacaoCliente)
                DescredenciadosFiltros.Especialidade -> (DescredenciadosFiltros.Especialidade).value(context, customizacaoCliente)
                DescredenciadosFiltros.NomePrestador -> (DescredenciadosFiltros.NomePrestador).value(context, customizacaoCliente)
            }

            // The detail colour comes from the client theme and falls back to the azul resource
            // when the theme gives none.
            itemView.findViewById<TextView?>(com.bradebex.mobile.R.id.txvwDetail)?.setTextColor(customizacaoCliente.getFontColorTheme() ?: context.resources.getColor(R.color.azul))
            // Reports the filter bound to this row, so a recycled holder reports whatever it was
            // last bound to.
            itemView.setOnClickListener { predicate?.invoke(currentItem) }
        }

    }

}
