/*
 * Feeds a RecyclerView with a list of strings, one row per string, inflating ly_item_simple for
 * each row and writing its string into the row's txvwText view.
 */
package br.com.lannevio.guia.descredenciados.presenter.detalhes

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bradebex.cassi.R

class DescredenciadosDetalhesAdapter(var context: Context?, var items : List<String> ?= null) : RecyclerView.Adapter<DescredenciadosDetalhesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // With a null parent, the layout params declared on the item layout's root are not applied
        // when the row is inflated.
        val v = LayoutInflater.from(context).inflate(R.layout.ly_item_simple, null)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so nothing is bound until items is assigned.
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items?.get(position) ?: ""
        holder.bindView(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(text : String){
            itemView.findViewById<TextView>(R.id.txvwText)?.text = text
        }
    }
}
