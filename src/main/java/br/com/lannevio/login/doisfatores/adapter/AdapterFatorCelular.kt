/*
 * Lists phone numbers in a RecyclerView, one row each, labelled as SMS and showing the masked
 * number. Tapping a row passes that phone to the click callback. All rows share one layout, and
 * the holder caches its two text views.
 */
package br.com.lannevio.login.doisfatores.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.lannevio.login.doisfatores.model.Celular
import com.bradebex.cassi.R

class AdapterFatorCelular (
        private  val listCelulares: List<Celular>, val click:(celular:Celular) -> Unit
) : RecyclerView.Adapter<AdapterFatorCelular.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.ly_confirmacao_atutenticacao_adapter, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        (listCelulares[position] as? Celular)?.let {
            // The label is fixed text; only the value text changes from row to row.
            holder.label.text = "Celular(SMS)"
            holder.celular.text = it.phoneMask
            // The listener is replaced on each bind, so a recycled row reports the phone it now
            // shows, not an earlier one.
            holder.itemView.setOnClickListener { _ ->
                click(it)
            }
        }
    }

    override fun getItemCount(): Int {
        return listCelulares.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val label = itemView.findViewById<TextView>(R.id.txt_tipo_autenticao)
        /**
         * Despite its name, this view holds the value text.
         */
        internal val celular = itemView.findViewById<TextView>(R.id.txt_tipo_autenticao_valor)
    }
}
