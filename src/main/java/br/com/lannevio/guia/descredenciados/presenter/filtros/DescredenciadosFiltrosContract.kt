/*
 * Declares the two sides of the descredenciados filter screen. The view shows each chosen filter's
 * text and errors and starts activities; the presenter reacts to a row tap, takes back a launched
 * screen's result and starts the search.
 */
package br.com.lannevio.guia.descredenciados.presenter.filtros

import android.content.Context
import android.content.Intent
import br.com.lannevio.guia.descredenciados.repository.DescredenciadosFiltros

interface DescredenciadosFiltrosContract {

    interface View {
        fun setSelectedFilterText(filtro: DescredenciadosFiltros, text: String)
        fun showErrorMessage(missingFilter: String)
        fun showErrorMessage(text: Int)
        fun showNoInternetConection()
        fun callActivity(intent: Intent)
        fun callActivityForResult(intent: Intent, requestCode: Int)
    }

    interface Presenter {
        fun onItemSelected(filtro: DescredenciadosFiltros, context: Context, intent: Intent)
        /**
         * The arguments follow onActivityResult, so data may be null when the launched screen
         * returns nothing.
         */
        fun adicionarFiltro(requestCode: Int, resultCode: Int, data: Intent?)
        fun buscarDescredenciados(activity: Context?)
    }
}
