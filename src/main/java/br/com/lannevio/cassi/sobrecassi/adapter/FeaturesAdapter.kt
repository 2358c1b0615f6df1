/*
 * Shows a list of Feature items, each row with the feature's name and icon, and passes taps to the
 * click lambda along with the tapped item. The holder finds its views once when created, and
 * onBindViewHolder fills them for each position.
 */
package br.com.lannevio.cassi.sobrecassi.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.lannevio.cassi.sobrecassi.model.Feature

import com.bradebex.cassi.R

class FeaturesAdapter(
    val features: List<Feature>,
    val click: (Feature) -> Unit
) : RecyclerView.Adapter<FeaturesAdapter.FuncionalidadeViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FuncionalidadeViewHolder {
        return FuncionalidadeViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.ly_cassi_adapter_features_grouping, parent, false)
        )
    }

    override fun onBindViewHolder(holder: FuncionalidadeViewHolder, position: Int) {

        (features[position] as? Feature)?.let { feature ->
            holder.nameFuncition.text = feature.name
            // The icon value is a drawable resource id applied as the view background, not as the
            // image source.
            holder.iconFunction.setBackgroundResource(feature.icon)
            // The listener is replaced on every bind, so a recycled row always reports the item
            // currently bound to it.
            holder.itemView.setOnClickListener {
                click.invoke(feature)
            }
        }
    }

    /**
     * The count reads the list passed to the constructor, which is kept by reference.
     */
    override fun getItemCount() = features.size

    inner class FuncionalidadeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val nameFuncition: TextView = itemView.findViewById(com.bradebex.mobile.R.id.txt_feature_gruping)
        internal val iconFunction: ImageView = itemView.findViewById(com.bradebex.mobile.R.id.img_feature_gruping)
    }

}
