/*
 * Shows a capped number of dashboard items as favorite tiles in a RecyclerView, each with a label
 * and an icon looked up by name among the app's drawables. The caller supplies the list, the cap
 * and a click callback. onBindViewHolder reads the item for the row, resolves its icon through the
 * activity's resources and sends taps on the whole row to the callback. Only the first limite
 * entries are ever bound, because getItemCount never reports more.
 */
package br.com.lannevio.dashboard.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.lannevio.to.ConfiguracaoTO

import com.bradebex.cassi.R

class FavoriteAdapter(
    private val context: Activity,
    private val itens: List<ConfiguracaoTO.DashboardItem>,
    private val limite: Int,
    private val click: ((ConfiguracaoTO.DashboardItem) -> Unit)
) :
    RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.ly_cassi_start_adapter_favorites, parent, false)

        return FavoriteViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: FavoriteViewHolder, position: Int) {
        val item = itens[position] as? ConfiguracaoTO.DashboardItem
        holder.title.text = item?.label

        // getIdentifier finds the drawable whose name is the item's icone string in this app's
        // package, and gives 0 when no drawable has that name.
        val identifier = context.resources.getIdentifier(
            item!!.icone, "drawable",
            context.packageName
        )

        holder.icone.setImageResource(identifier)
        // The listener is set again on every bind, so a recycled row calls back with the item it
        // shows now, not the one it was first bound to.
        holder.itemView.setOnClickListener {
            click(item)
        }
    }

    /**
     * Reports the smaller of the list size and limite: 8 items with limite 4 give 4 rows, and 3
     * items give 3.
     */
    override fun getItemCount(): Int {
        return if (itens.size <= limite) {
            itens.size
        } else limite
    }

    inner class FavoriteViewHolder(itemView: View, viewType: Int) :
        RecyclerView.ViewHolder(itemView) {
        internal val title: TextView = itemView.findViewById(R.id.favorite_title)
        internal val icone: ImageView = itemView.findViewById(R.id.favorite_icone)
    }

}
