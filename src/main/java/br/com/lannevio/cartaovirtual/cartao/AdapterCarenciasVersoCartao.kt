/*
 * Shows the waiting periods on the back of the virtual card as a list of rows. The rows come from
 * one flat map in which row i is stored under two keys, TIPO_SERVICO_i and CARENCIA_i.
 */
package br.com.lannevio.cartaovirtual.cartao

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bradebex.cassi.R

class AdapterCarenciasVersoCartao(private val listMap: Map<String, Any>) : RecyclerView.Adapter<AdapterCarenciasVersoCartao.CarenciasViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarenciasViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ly_cartao_virtual_carencias, parent, false)
        return CarenciasViewHolder(view)
    }

    /**
     * Assumes exactly two keys per row. For example, 6 entries give 3 rows, and an odd or extra
     * key throws the count off.
     */
    override fun getItemCount() = listMap.size/2

    override fun onBindViewHolder(holder: CarenciasViewHolder, position: Int) {
        // Position 1 reads TIPO_SERVICO_1. A missing key or a value that is not a String shows as
        // empty text.
        holder.tipoServico.text = listMap["${TAG_TIPO_SERVICO}_$position"] as? String ?: ""
        holder.carencia.text = listMap["${TAG_CARENCIA}_$position"] as? String ?: ""
    }

    inner class CarenciasViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val tipoServico: TextView = itemView.findViewById(R.id.tipoServico)
        internal val carencia: TextView = itemView.findViewById(R.id.carencia)
    }

    companion object {
        private const val TAG_TIPO_SERVICO = "TIPO_SERVICO"
        private const val TAG_CARENCIA = "CARENCIA"
    }
}
