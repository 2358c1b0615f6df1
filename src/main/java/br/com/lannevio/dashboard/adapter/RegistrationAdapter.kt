/*
 * Renders registration cards in a RecyclerView, each with a title, a background color and one of
 * three icons. onBindViewHolder sets the title. The type of the entry at that position then picks
 * one of three fixed color and icon combinations, which are applied to the holder's background
 * layout and image views. Each handled case sets all three icons, because a recycled holder may
 * still show the icon of the item it held before.
 */
package br.com.lannevio.dashboard.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.lannevio.dashboard.model.Registration

import com.bradebex.cassi.R

class RegistrationAdapter(
    private val itens: List<Registration>
) :
    RecyclerView.Adapter<RegistrationAdapter.RegistrationViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegistrationViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.ly_cassi_start_adapter_registration, parent, false)

        return RegistrationViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: RegistrationViewHolder, position: Int) {
        val data = itens[position] as? Registration
        holder.title.text = data?.title
        // type selects the card color and which icon is shown
        when (data?.type) {
            // Type 0 paints the first fixed color and leaves only the update icon visible. GONE
            // also removes the two hidden icons from the layout, so they take no space.
            0 -> {
                holder.lyColor.setBackgroundColor(Color.parseColor("#3F51B5"))
                holder.iconUpdate.visibility = View.VISIBLE
                holder.iconRegistration.visibility = View.GONE
                holder.iconNotifications.visibility = View.GONE
            }
            // Type 1 uses the second color and shows only the notifications icon.
            1 -> {
                holder.lyColor.setBackgroundColor(Color.parseColor("#178DFC"))
                holder.iconUpdate.visibility = View.GONE
                holder.iconRegistration.visibility = View.GONE
                holder.iconNotifications.visibility = View.VISIBLE
            }
            // Type 2 uses the third color and shows only the registration icon.
            2 -> {
                holder.lyColor.setBackgroundColor(Color.parseColor("#B4C71C"))
                holder.iconUpdate.visibility = View.GONE
                holder.iconRegistration.visibility = View.VISIBLE
                holder.iconNotifications.visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int {
        return itens.size
    }

    /**
     * Looks up the title, background layout and three icons once when the holder is created, so
     * each bind reuses them without calling findViewById again.
     */
    inner class RegistrationViewHolder(itemView: View, viewType: Int) :
        RecyclerView.ViewHolder(itemView) {
        internal val title: TextView = itemView.findViewById(R.id.registration_name)
        internal val lyColor: LinearLayout = itemView.findViewById(R.id.ly_registration_background)
        internal val iconUpdate: ImageView = itemView.findViewById(R.id.registration_image_updated)
        internal val iconRegistration: ImageView = itemView.findViewById(R.id.registration_image_registration)
        internal val iconNotifications: ImageView = itemView.findViewById(R.id.registration_image_notifications)
    }

}
