/*
 * Provides a ready-made NavDirections for the favorites-to-navigation action, which carries no
 * arguments. The class cannot be instantiated.
 */
package br.com.lannevio.favoritos;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradebex.cassi.R;

public class FavoritoFragDirections {
    private FavoritoFragDirections() {
    }

    public static NavDirections actionFavoritoGuiaFragmentToNavigation() {
        return new ActionOnlyNavDirections(R.id.action_favorito_guia_fragment_to_navigation);
    }
}
