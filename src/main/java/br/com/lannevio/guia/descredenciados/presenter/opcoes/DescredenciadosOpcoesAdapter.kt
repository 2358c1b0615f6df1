/*
 * Shows a list of OptionItem values as title-and-detail rows and passes the tapped item to the
 * predicate callback. The items list can be null, which counts as an empty list. The owner swaps
 * in a new list through the items property and must notify the adapter itself.
 */
package br.com.lannevio.guia.descredenciados.presenter.opcoes

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import br.com.lannevio.guia.descredenciados.repository.to.OptionItem
import com.bradebex.cassi.R
import kotlinx.android.synthetic.main.ly_item_title_detail.view.*

class DescredenciadosOpcoesAdapter(
    var context: Context,
    var items: List<OptionItem>? = null,
    var predicate: (OptionItem) -> Unit
) : RecyclerView.Adapter<DescredenciadosOpcoesAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(item: OptionItem) {
            itemView.run {
                txvwTitle.text = item.title?.trim()
                // The title line is hidden when the title is null or empty, so the row shows only
                // the detail line.
                txvwTitle.isVisible = !item.title.isNullOrEmpty()
                txvwDetail.text = item.description?.trim()
                txvwDetail.isVisible = !item.description.isNullOrEmpty()
                // The listener is set again on every bind, so a recycled row reports the item it
                // is showing now, not the one it first held.
                setOnClickListener {
                    predicate(item)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        items?.let {
            holder.bindView(it[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.ly_item_title_detail, parent, false)
        return ViewHolder(view)
    }

    // A null list gives zero rows, so onBindViewHolder is not called before items are set.
    override fun getItemCount() = items?.size ?: 0

}
