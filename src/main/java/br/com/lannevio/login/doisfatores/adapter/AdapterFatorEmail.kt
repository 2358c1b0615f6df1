/*
 * Lists e-mail addresses in a RecyclerView, one row each, showing the masked address. Tapping a
 * row hands that Email to the click callback. It uses the same row layout and view ids as the
 * phone adapter.
 */
package br.com.lannevio.login.doisfatores.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.lannevio.login.doisfatores.model.Email
import com.bradebex.cassi.R

class AdapterFatorEmail(
        private  val listEmails: List<Email>, val click:(email:Email) -> Unit
) : RecyclerView.Adapter<AdapterFatorEmail.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.ly_confirmacao_atutenticacao_adapter, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        (listEmails[position] as? Email)?.let {
            // This sets a fixed label; the row's value comes from emailMask.
            holder.label.text = "E-mail"
            holder.celular.text = it.emailMask
            // Each bind sets the listener again, so a reused row reports the address it now
            // displays.
            holder.itemView.setOnClickListener { _ ->
                click(it)
            }
        }
    }

    override fun getItemCount(): Int {
        return listEmails.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val label = itemView.findViewById<TextView>(R.id.txt_tipo_autenticao)
        /**
         * The name celular is kept from the phone adapter; here it shows the e-mail value.
         */
        internal val celular = itemView.findViewById<TextView>(R.id.txt_tipo_autenticao_valor)
    }
}
