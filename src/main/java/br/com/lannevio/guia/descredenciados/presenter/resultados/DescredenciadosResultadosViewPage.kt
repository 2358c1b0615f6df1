/*
 * Defines dpValue, which turns dp into pixels with the context's display density (at density 2.0,
 * 8 dp gives 16 px), and the fragment that lists the search results. onCreateView sets up the
 * action bar and inflates a recycler container. onViewCreated wires the adapter, reads the
 * FiltrosTO argument and fills the list when DescredenciadosRepository.resultados answers. A tap
 * navigates to the details screen.
 */
package br.com.lannevio.guia.descredenciados.presenter.resultados

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.lannevio.FragmentExtended
import br.com.lannevio.guia.descredenciados.repository.DescredenciadosRepository
import br.com.lannevio.guia.descredenciados.repository.to.FiltrosTO
import br.com.lannevio.util.AlertAndroid
import com.bradebex.cassi.R

/** Converte dp em pixels da tela do contexto. */
fun dpValue(dp: Int, context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

/**
 * Resultado da busca de descredenciados para os filtros recebidos ("filtros"): os bloqueados e os
 * seus substitutos; um toque abre o detalhe do prestador.
 */
class DescredenciadosResultadosViewPage : FragmentExtended() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as AppCompatActivity?)?.supportActionBar?.apply {
            setDisplayShowCustomEnabled(false)
            setDisplayShowTitleEnabled(true)
            title = getString(R.string.descredenciados)
            subtitle = ""
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow)
        }
        return inflater.inflate(R.layout.ly_recycleview_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tap callback passes the tapped prestador under "prestador" in an explicit Bundle,
        // sent with the generated action's id.
        val adapter = Adapter(requireContext(), { prestador ->
            findNavController().navigate(DescredenciadosResultadosViewPageDirections.actionDescredenciadosResultadoToDescredenciadosDetalhes().actionId,
                Bundle().apply { putSerializable("prestador", prestador) })
        })
        view.findViewById<RecyclerView>(R.id.rcvwContainer).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // Requires a FiltrosTO under "filtros". A missing or different value makes this cast
        // throw.
        val filtros = requireArguments().getSerializable("filtros") as FiltrosTO
        DescredenciadosRepository(requireContext()).resultados(filtros, {
            // The answer arrives later, after this method has returned. isAdded skips the update
            // and the alert if the fragment was detached in the meantime.
            if (isAdded) {
                // A null summary or a null item list shows an empty list instead of failing.
                adapter.items = it.sumario?.itens ?: mutableListOf()
                adapter.notifyDataSetChanged()
            }
        }, { if (isAdded) AlertAndroid.showConfirmDialogPadrao(activity, it) })
    }
}
