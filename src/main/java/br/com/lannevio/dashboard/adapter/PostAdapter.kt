/*
 * Shows a list of posts as rows that hold a title and a date string, with no click handling. Each
 * bind copies the two text fields of the post at that position into the row's views, and the row
 * count is the list size.
 */
package br.com.lannevio.dashboard.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.lannevio.dashboard.model.Post

import com.bradebex.cassi.R

class PostAdapter(private val posts: List<Post>)
    :
    RecyclerView.Adapter<PostAdapter.PostViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.ly_cassi_start_adapter_posts, parent, false)

        return PostViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        val post = posts[position] as? Post
        // Both fields are assigned as they are, so the date appears exactly as the Post holds it,
        // with no formatting.
        holder.title.text = post?.title
        holder.date.text = post?.date
    }

    override fun getItemCount(): Int {
        return posts.size
    }

    inner class PostViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
        internal val title: TextView = itemView.findViewById(R.id.post_title)
        internal val date: TextView = itemView.findViewById(R.id.post_date)
    }
}
