/*
 * Shows a results list with a summary row on top, followed by one card per
 * DescredenciadoSubstituto. Adapter position 0 is the header with the result count, and any
 * position p above 0 is items[p - 1]. getItemViewType returns the position itself, so
 * onCreateViewHolder can read the item and inflate the layout with or without a substitute block.
 * ViewHolder.bindView repeats the same null test on substituto to pick the matching binder, so
 * both tests must agree or findViewById will look up ids the inflated layout lacks.
 */
package br.com.lannevio.guia.descredenciados.presenter.resultados

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.lannevio.guia.descredenciados.repository.to.Descredenciados.Sumario.DescredenciadoSubstituto
import br.com.lannevio.guia.descredenciados.repository.to.Prestador
import br.com.lannevio.util.CustomizacaoCliente
import com.bradebex.cassi.R
import java.text.MessageFormat
import java.text.SimpleDateFormat

/**
 * context inflates layouts and resolves strings and colors; predicate receives the Prestador of a
 * tapped card, possibly null; a null items shows no rows, not even the header.
 */
class Adapter(
    var context: Context,
    var predicate: (self: Prestador?) -> Unit,
    var items: MutableList<DescredenciadoSubstituto>? = null)
    : RecyclerView.Adapter<Adapter.ViewHolder>() {

    /**
     * Built once per adapter and read on every card bind for the detail text color.
     */
    private val customizacaoCliente: CustomizacaoCliente = CustomizacaoCliente(context)

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Sends position 0 to the count header and shifts the others down by one, e.g. position 3
        // binds items[2].
        fun bindView(items: MutableList<DescredenciadoSubstituto>?, position: Int) =
            if (position == 0) {
                bindView(items?.count())
            } else {
                bindView(items?.get(position.minus(1)))
            }

        // A null count is shown as 0, so the header still renders.
        private fun bindView(quantidade: Int?) {
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwText).text =
                MessageFormat
                    .format(
                        context.getString(R.string.x_resultados_encontrados),
                        quantidade ?: 0
                    )

            (itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwText).layoutParams as LinearLayout.LayoutParams).apply {
                // Left margin comes from dpValue(20) and top from dpValue(15); right and bottom
                // stay zero.
                setMargins(dpValue(20, context), dpValue(15, context), 0, 0)
                // Assigning the params back makes the view request a new layout with the changed
                // margins; editing the object alone would not.
                itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwText).layoutParams = this
            }
        }

        // Same test as onCreateViewHolder: a null substituto, or a null item, means the layout
        // without the substitute block was inflated.
        private fun bindView(item: DescredenciadoSubstituto?) =
            if (item?.substituto == null)
                bindViewWithOutSubstituto(item)
            else bindViewWithSubstituto(item)

        private fun bindViewWithOutSubstituto(item: DescredenciadoSubstituto?) {
            /*
            descredenciados
             */
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwNome).text = item?.bloqueado?.nome
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwEspecialidade).text = item?.bloqueado?.descricaoEspecialidade
            // The number follows ", " only when it is not blank after trimming: endereco "Rua A"
            // with numero "10" gives "Rua A, 10", with numero " " gives "Rua A".
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwEndereco).text = "${item?.bloqueado?.endereco}${
                if (item?.bloqueado?.numero?.trim().isNullOrEmpty()) ""
                else ", ${item?.bloqueado?.numero}"}"
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwBairro).text = item?.bloqueado?.bairro
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwCEP).text = item?.bloqueado?.cep
            // The secondary phone follows " / " only when non-blank, e.g. "1111 / 2222"; otherwise
            // only the primary is shown.
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwTelefone).text = "${item?.bloqueado?.telefonePrimario}${
                if (item?.bloqueado?.telefoneSecundario?.trim().isNullOrEmpty()) ""
                else " / ${item?.bloqueado?.telefoneSecundario}"}"
            // A null block date leaves the field empty; otherwise it is formatted as
            // day/month/year.
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwDataSaida).text =
                item?.bloqueado?.dataBloqueio?.let { SimpleDateFormat("dd/MM/yyyy").format(it) } ?: ""
            // The client theme color wins when set; the azul resource is the fallback.
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwDetalhes).setTextColor(customizacaoCliente.fontColorTheme
                ?: context.resources.getColor(R.color.azul)
            )
            // Tapping the card frame passes the blocked provider to predicate.
            itemView.findViewById<LinearLayout>(com.bradebex.mobile.R.id.lnltFrame).setOnClickListener { predicate(item?.bloqueado) }
        }

        // Fills two blocks in one card, the blocked provider and then its replacement, each with
        // its own view ids and click target.
        private fun bindViewWithSubstituto(item: DescredenciadoSubstituto?) {
            /*
            descredenciados
             */
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwDescredenciadoNome).text = item?.bloqueado?.nome
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwDescredenciadoEspecialidade).text = item?.bloqueado?.descricaoEspecialidade
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwDescredenciadoEndereco).text = "${item?.bloqueado?.endereco}${
                if (item?.bloqueado?.numero?.trim().isNullOrEmpty()) ""
                else ", ${item?.bloqueado?.numero}"}"
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwDescredenciadoBairro).text = item?.bloqueado?.bairro
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwDescredenciadoCEP).text = item?.bloqueado?.cep
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwDescredenciadoTelefone).text = "${item?.bloqueado?.telefonePrimario}${
                if (item?.bloqueado?.telefoneSecundario?.trim().isNullOrEmpty()) ""
                else " / ${item?.bloqueado?.telefoneSecundario}"}"
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwDescredenciadoDataSaida).text =
                item?.bloqueado?.dataBloqueio?.let { SimpleDateFormat("dd/MM/yyyy").format(it) } ?: ""
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwDescredenciadoDetalhes).setTextColor(customizacaoCliente.fontColorTheme
                ?: context.resources.getColor(R.color.azul)
            )
            itemView.findViewById<LinearLayout>(com.bradebex.mobile.R.id.lnltDescredenciadosFrame).setOnClickListener { predicate(item?.bloqueado) }

            /*
            substituto
             */
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwSubstitutoNome).text = item?.substituto?.nome
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwSubstitutoEspecialidade).text = item?.substituto?.descricaoEspecialidade
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwSubstitutoEndereco).text = "${item?.substituto?.endereco}${
            if (item?.substituto?.numero?.trim().isNullOrEmpty()) ""
            else ", ${item?.substituto?.numero}"}"
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwSubstitutoBairro).text = item?.substituto?.bairro
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwSubstitutoCEP).text = item?.substituto?.cep
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwSubstitutoTelefone).text = "${item?.substituto?.telefonePrimario}${
            if (item?.substituto?.telefoneSecundario?.trim().isNullOrEmpty()) ""
            else " / ${item?.substituto?.telefoneSecundario}"}"
            // This field shows the replacement's start date, not a block date.
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwSubstitutoDataSaida).text =
                item?.substituto?.dataInicio?.let { SimpleDateFormat("dd/MM/yyyy").format(it) } ?: ""
            itemView.findViewById<TextView>(com.bradebex.mobile.R.id.txvwSubstitutoDetalhes).setTextColor(customizacaoCliente.fontColorTheme
                ?: context.resources.getColor(R.color.azul)
            )
            // This frame passes the substitute, not the blocked provider, to predicate.
            itemView.findViewById<LinearLayout>(com.bradebex.mobile.R.id.lnltSubstitutoFrame).setOnClickListener { predicate(item?.substituto) }
        }
    }

    /**
     * viewType equals the adapter position, so 0 is the header and any other value indexes
     * items[viewType - 1].
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        when(viewType) {
            0 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.ly_item_simple, null)
                ViewHolder(view)
            }
            else -> {
                if (items?.get(viewType.minus(1))?.substituto == null) {
                    val view = LayoutInflater.from(context).inflate(R.layout.ly_item_descredenciados_resultado_sem_substituto, null)
                    ViewHolder(view)
                } else {
                    val view = LayoutInflater.from(context).inflate(R.layout.ly_item_descredenciados_resultado_com_substituto, null)
                    ViewHolder(view)
                }
            }
        }

    /**
     * One extra row for the header: three items give 3 + 1 = 4 rows, an empty list gives only the
     * header, and a null list gives 0.
     */
    override fun getItemCount(): Int = items?.count()?.plus(1) ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(items, position)
    }

    /**
     * Each position gets its own view type, so a recycled holder is only rebound at the same
     * position and onCreateViewHolder can choose the layout from viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
