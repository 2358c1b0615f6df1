/*
 * Shows captured photos, held as byte arrays, as circular thumbnails in a RecyclerView. It fades
 * in an overlay on items marked finished. Each bind decodes the item's bytes at reduced size, then
 * matches the overlay's visibility to isFinished. It animates only when the overlay first becomes
 * visible.
 */
package br.com.lannevio.biometriafacial.finalizafotos

import android.animation.ValueAnimator
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.bradebex.cassi.R
import de.hdodenhof.circleimageview.CircleImageView

class AdapterFinalizaFotos(private val mImagesData: ArrayList<FinalizaFotosModel>) :
    RecyclerView.Adapter<AdapterFinalizaFotos.MyViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.ly_item_finaliza_fotos,
                parent,
                false
            )
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mImagesData.size
    }

    override fun onBindViewHolder(
        holder: MyViewHolder,
        position: Int
    ) {
        val currentImage = mImagesData[position]
        val options = BitmapFactory.Options().apply {
            // Decodes at a quarter of each dimension, so 1600x1200 bytes become a 400x300 bitmap,
            // one sixteenth of the pixels.
            inSampleSize = 4
        }
        val bitmap = BitmapFactory.decodeByteArray(currentImage.image, 0, currentImage.image.size, options)
        // If the bytes cannot be decoded, the image view keeps whatever a recycled holder last
        // showed.
        bitmap?.let {
            holder.image.setImageBitmap(it)
        }

        // If the overlay is already visible and the item is finished, nothing changes, so
        // rebinding does not replay the fade. A recycled holder whose overlay was hidden fades in
        // again.
        if (holder.frameImage.visibility != View.VISIBLE && currentImage.isFinished){
            animateSentImage(holder.frameImage)
        } else if (!currentImage.isFinished) {
            holder.frameImage.visibility = View.INVISIBLE
        }
    }

    // Fades the "sent" overlay in over half a second
    private fun animateSentImage(view: View) {
        // Made visible before the animator starts so the alpha changes from 0 to 1 can be seen.
        view.visibility = View.VISIBLE
        val va = ValueAnimator.ofFloat(0f, 1f)
        val mDuration = 500
        va.addUpdateListener { animation -> view.alpha = animation.animatedValue.toString().toFloat() }
        va.duration = mDuration.toLong()
        va.start()
    }

    inner class MyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        internal val image: CircleImageView
        internal val frameImage: FrameLayout
        /**
         * Each holder looks up its views once, and every later bind reuses them.
         */
        init {
            image = itemView.findViewById(R.id.imgPicture)
            frameImage = itemView.findViewById(R.id.frameImage)
        }
    }


}
