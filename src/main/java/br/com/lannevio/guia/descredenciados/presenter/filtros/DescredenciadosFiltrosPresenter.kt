/*
 * Presenter for the screen of filters used to search providers that are no longer credentialed. It
 * keeps one FiltrosTO in `filtros`, which every call reads and changes. onItemSelected checks the
 * connection and the filters, then opens either an option list or the name screen, passing the
 * current filters in a Bundle. When that screen returns, adicionarFiltro matches its requestCode
 * against the enum ordinals, stores the choice and, for some filters, clears the filters after it.
 * buscarDescredenciados checks the filters again and opens the results screen; any
 * IllegalArgumentException from these checks is shown through the view.
 */
package br.com.lannevio.guia.descredenciados.presenter.filtros

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.navigation.Navigation

import br.com.lannevio.FragmentExtended
import br.com.lannevio.guia.descredenciados.repository.DescredenciadosFiltros
import br.com.lannevio.guia.descredenciados.repository.to.FiltrosTO
import br.com.lannevio.guia.descredenciados.repository.to.OptionItem
import br.com.lannevio.util.CustomizacaoCliente

import com.bradebex.cassi.R

class DescredenciadosFiltrosPresenter(
    var view: DescredenciadosFiltrosContract.View? = null,
    var customizacaoCliente: CustomizacaoCliente? = null,
    var filtros: FiltrosTO = FiltrosTO()
) : DescredenciadosFiltrosContract.Presenter {
    /**
     * Opens the screen for one filter, handing over the whole filter state and the filter's
     * ordinal so the answer can be routed back.
     */
    override fun onItemSelected(filtro: DescredenciadosFiltros, context: Context, intent: Intent) {
        try {
            if (!FragmentExtended.isOnline(context)) {
                view?.showNoInternetConection()
                return
            }

            // Builds a CustomizacaoCliente from the context when none was injected; this local
            // shadows the field for the rest of the method.
            val customizacaoCliente = customizacaoCliente ?: CustomizacaoCliente(context)
            // Checked against the selected filter; an IllegalArgumentException here skips
            // navigation and ends in the catch block below.
            this.filtros.checkMissingFilters(context, customizacaoCliente, filtro)

            val bundle = Bundle()
            bundle.putSerializable("filtros", filtros)

            when (filtro) {
                DescredenciadosFiltros.Estado -> {
                    bundle.putSerializable("filtro", DescredenciadosFiltros.Estado)
                    bundle.putSerializable("title", DescredenciadosFiltros.Estado.value(context, customizacaoCliente))
                    // This ordinal is the value that adicionarFiltro compares with requestCode to
                    // tell which filter answered.
                    bundle.putSerializable("filtroordinal", DescredenciadosFiltros.Estado.ordinal)
                }
                DescredenciadosFiltros.Plano -> {
                    bundle.putSerializable("filtro", DescredenciadosFiltros.Plano)
                    bundle.putSerializable("title", DescredenciadosFiltros.Plano.value(context, customizacaoCliente))
                    bundle.putSerializable("filtroordinal", DescredenciadosFiltros.Plano.ordinal)
                }
                DescredenciadosFiltros.TipoPrestador -> {
                    bundle.putSerializable("filtro", DescredenciadosFiltros.TipoPrestador)
                    bundle.putSerializable("title", DescredenciadosFiltros.TipoPrestador.value(context, customizacaoCliente))
                    bundle.putSerializable("filtroordinal", DescredenciadosFiltros.TipoPrestador.ordinal)
                }
                DescredenciadosFiltros.Especialidade -> {
                    bundle.putSerializable("filtro", DescredenciadosFiltros.Especialidade)
                    bundle.putSerializable("title", DescredenciadosFiltros.Especialidade.value(context, customizacaoCliente))
                    bundle.putSerializable("filtroordinal", DescredenciadosFiltros.Especialidade.ordinal)
                }
                DescredenciadosFiltros.NomePrestador -> {
                    // The name screen gets the name typed so far instead of a title; a null name
                    // is stored as null.
                    bundle.putSerializable("nome", filtros.nomePrestador)
                    bundle.putSerializable("filtroordinal", DescredenciadosFiltros.NomePrestador.ordinal)
                }
                else -> { }
            }

            // The context must be an Activity whose layout holds layoutFrag; only
            // IllegalArgumentException is caught below.
            val navController = Navigation.findNavController(context as Activity, R.id.layoutFrag)
            // The provider name is typed on its own screen; the other filters are picked from options.
            navController.navigate(if (filtro == DescredenciadosFiltros.NomePrestador) R.id.action_descredenciados_guia_fragment_to_nome_guia_fragment
                else R.id.action_descredenciados_guia_fragment_to_descredenciados_opcoes_fragment, bundle)
        } catch (ex: IllegalArgumentException) {
            // A message-less exception falls back to the generic missing-field text.
            view?.showErrorMessage(ex.message ?: context.getString(R.string.campo_obrigatorio_faltando))
        }
    }

    override fun adicionarFiltro(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // Stays null when the extra is absent or is not an OptionItem, and a null choice is
            // then stored like any other.
            val optionItem = data?.getSerializableExtra("optionItem") as? OptionItem

            if (requestCode == DescredenciadosFiltros.Estado.ordinal) {
                // Picking the same option again returns early, so the filters after it keep their
                // values.
                if (filtros.estado == optionItem) return

                filtros.estado = optionItem
                // Clears the filters after the new state, since an earlier choice may no longer
                // fit them.
                clearFilterBelow(DescredenciadosFiltros.Estado)
                view?.setSelectedFilterText(DescredenciadosFiltros.Estado, filtros.estado?.title ?: "")
            } else if (requestCode == DescredenciadosFiltros.Plano.ordinal) {
                if (filtros.plano == optionItem) return

                filtros.plano = optionItem
                clearFilterBelow(DescredenciadosFiltros.Plano)
                view?.setSelectedFilterText(DescredenciadosFiltros.Plano, filtros.plano?.title ?: "")
            } else if (requestCode == DescredenciadosFiltros.TipoPrestador.ordinal) {
                if (filtros.tipoPrestador == optionItem) return

                filtros.tipoPrestador = optionItem
                clearFilterBelow(DescredenciadosFiltros.TipoPrestador)
                view?.setSelectedFilterText(DescredenciadosFiltros.TipoPrestador, filtros.tipoPrestador?.title ?: "")
            } else if (requestCode == DescredenciadosFiltros.Especialidade.ordinal) {
                if (filtros.especialidade == optionItem) return

                filtros.especialidade = optionItem
                // Especialidade has no clearFilterBelow call, so the filters after it are left as
                // they are.
                view?.setSelectedFilterText(DescredenciadosFiltros.Especialidade, filtros.especialidade?.title ?: "")
            } else if (requestCode == DescredenciadosFiltros.NomePrestador.ordinal) {

                val strValue = data?.getStringExtra("nome")
                // An empty or missing name is stored as null, so the filter counts as unset.
                filtros.nomePrestador = if(strValue != null && strValue.isNotEmpty()) strValue else null

                // A null name shows as empty text.
                view?.setSelectedFilterText(DescredenciadosFiltros.NomePrestador, filtros.nomePrestador ?: "")
            }
        }
    }

    override fun buscarDescredenciados(activity: Context?) {
        try {
            if (!FragmentExtended.isOnline(activity)){
                // Returns Unit whether or not a view is attached.
                return view?.showNoInternetConection() ?: Unit
            }

            val customizacaoCliente = customizacaoCliente ?: CustomizacaoCliente(activity!!)
            // Checked with no selected filter, unlike the call in onItemSelected.
            filtros.checkMissingFilters(activity!!, customizacaoCliente)

            val bundle = Bundle()
            bundle.putSerializable("filtros", filtros)

            val navController = Navigation.findNavController(activity as Activity, R.id.layoutFrag)
            navController.navigate(R.id.action_descredenciados_guia_fragment_to_descredenciados_resultado, bundle)

        } catch (ex: IllegalArgumentException) {
            view?.showErrorMessage(ex.message ?: activity!!.getString(R.string.campo_obrigatorio_faltando))
        }
    }

    // Clears, one by one, the filters that follow the given one; stops before the last entry of the enum
    private fun clearFilterBelow(filtro: DescredenciadosFiltros) {
        // Stops when the given filter is second to last, so the last entry is never cleared. With
        // five entries, ordinal 3 stops here because 5 == 3 + 2.
        if (DescredenciadosFiltros.values().size == filtro.ordinal + 2) return

        // Takes the filter right after the given one. With five entries, a call for ordinal 0
        // clears ordinals 1, 2 and 3 in turn.
        val nextFilter = DescredenciadosFiltros.values()[filtro.ordinal + 1]
        when (nextFilter) {
            DescredenciadosFiltros.Plano -> filtros.plano = null
            DescredenciadosFiltros.TipoPrestador -> filtros.tipoPrestador = null
            DescredenciadosFiltros.Especialidade -> filtros.especialidade = null
            else -> { }
        }
        // Recursion walks forward one ordinal per call; entries not listed in the when are skipped
        // but the walk still moves past them.
        clearFilterBelow(nextFilter)
    }
}
