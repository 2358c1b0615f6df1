/*
 * Loads news through ProcessoLoadListaNoticia using the given filter. When the list arrives in
 * fill, it is bound to the news RecyclerView in the start fragment's main view. Tapping a news
 * item puts it in a bundle, selects the dashboard tab and navigates to the news detail screen with
 * that bundle.
 */
package br.com.lannevio.dashboard.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import br.com.lannevio.dashboard.adapter.NewsAdapter
import br.com.lannevio.noticia.ProcessoLoadListaNoticia
import br.com.lannevio.noticia.filter.FiltroNoticiaTO
import br.com.lannevio.to.NoticiaTO
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.bradebex.mobile.R
import java.io.Serializable
import com.bradebex.cassi.R as CassiR

class NoticiasLoader(filtro: FiltroNoticiaTO, private val fragment: StartFragment, context: Context)
    : ProcessoLoadListaNoticia(context, filtro) {

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun fill(lista: List<NoticiaTO>) {
        // Because of the safe call, if mainView has no recycler_news the loaded list is dropped
        // without error.
        fragment.mainView.findViewById<RecyclerView>(R.id.recycler_news)?.adapter = NewsAdapter(
            fragment.mainView.context, lista
        ) {
            val bundle = Bundle()
            // The clicked item must be Serializable at runtime, otherwise this cast throws.
            bundle.putSerializable("noticiaParamTO", it as Serializable)

            // Navigation ids come from the cassi R alias, while the recycler id above comes from
            // the mobile R.
            val bottomNavigation = fragment.requireActivity().findViewById<View>(CassiR.id.bottom_navigation) as BottomNavigationView
            val navController = fragment.findNavController()
            bottomNavigation.selectedItemId = CassiR.id.dashboard_fragment
            navController
                .navigate(CassiR.id.detalhe_noticias_fragment, bundle)
        }
    }
}
