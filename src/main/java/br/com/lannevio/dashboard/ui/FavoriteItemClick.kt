/*
 * Handles clicks on favorite dashboard items. If an item requires login and no family group member
 * is logged in, the user is sent to the config screen. Every other click opens the item's feature
 * through FuncionalidadeHelper. In both branches, the bottom navigation selection is changed first
 * so the highlighted tab matches where the user lands.
 */
package br.com.lannevio.dashboard.ui

import android.app.Activity
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import br.com.lannevio.dashboard.FuncionalidadeHelper
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO
import br.com.lannevio.to.ConfiguracaoTO
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.bradebex.cassi.R

class FavoriteItemClick(
        private val recyclerView: RecyclerView,
        private val fragment: StartFragment
) : (ConfiguracaoTO.DashboardItem) -> Unit {
    override fun invoke(item: ConfiguracaoTO.DashboardItem) {
        // Login state is read from the local DAO on every click, so a login made meanwhile is
        // picked up immediately.
        val logado = GrupoFamiliaDAO(recyclerView.context).findLogado() != null
        val bottomNavigation = fragment.requireActivity().findViewById<View>(R.id.bottom_navigation) as BottomNavigationView

        if(item.isLoginObrigatorio && !logado)
        {
            bottomNavigation.selectedItemId = R.id.config_fragment

            fragment.findNavController().navigate(R.id.config_fragment)
        }
        else
        {
            bottomNavigation.selectedItemId = R.id.dashboard_fragment

            FuncionalidadeHelper(
                fragment.requireActivity() as Activity, item, fragment.mainView
            ).open()
        }
    }
}
