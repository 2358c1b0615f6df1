/*
 * Lists news entries in a RecyclerView, each row showing a title, a formatted date and a remote
 * picture. onBindViewHolder fills the row's views from the entry at that position and sends taps
 * on the row to the click callback with that entry. The context passed in is used only by Picasso
 * to load the image.
 */
package br.com.lannevio.dashboard.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.lannevio.to.NoticiaTO
import br.com.tcsistemas.common.date.DataHelper

import com.bradebex.cassi.R
import com.squareup.picasso.Picasso

class NewsAdapter(
    private val activity: Context?,
    private val news: List<NoticiaTO>,
    private val click: ((NoticiaTO) -> Unit)
) :
    RecyclerView.Adapter<NewsAdapter.NewsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.ly_cassi_start_adapter_news, parent, false)

        return NewsViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {
        val model = news[position] as? NoticiaTO
        if (model != null) {
            holder.title.text = model.titulo
            // An entry with no date, or one that DataHelper.format turns into null, gets an empty
            // string, so a recycled row does not keep the previous entry's date.
            holder.date.text = model.dataAsDate?.let { DataHelper.format(it) ?: "" } ?: ""
            // Picasso loads fotoPrincipalUrl in the background into the image view, and puts the
            // rounded_ddd drawable there if the load fails.
            Picasso.with(activity).load(model.fotoPrincipalUrl)
                .error(R.drawable.rounded_ddd)
                .into(holder.image)

            // Rebinding replaces the listener, so a recycled row always reports its current entry.
            holder.itemView.setOnClickListener {
                click(model)
            }
        }
    }

    override fun getItemCount(): Int {
        return news.size
    }

    inner class NewsViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
        internal val title: TextView = itemView.findViewById(R.id.news_title)
        internal val date: TextView = itemView.findViewById(R.id.news_date)
        internal val type: TextView = itemView.findViewById(R.id.news_type)
        internal val image: ImageView = itemView.findViewById(R.id.news_image)
    }

}
