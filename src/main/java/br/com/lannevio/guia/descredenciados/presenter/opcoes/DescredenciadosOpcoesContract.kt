/*
 * Pairs an option-list view with a presenter. The view shows items or an error and finishes with a
 * result Intent; the presenter loads the options and filters them by text.
 */
package br.com.lannevio.guia.descredenciados.presenter.opcoes

import android.content.Intent
import br.com.lannevio.guia.descredenciados.repository.to.OptionItem

interface DescredenciadosOpcoesContract {

    interface View {
        fun notifyDataChanged(items: List<OptionItem>?)
        fun showErro(text: String)
        fun finishActivityWithResult(data: Intent)
    }

    interface Presenter {
        fun load()
        fun filter(text: String)
    }
}
