/*
 * Builds the argument-free navigation action from the news list to the news detail screen; the
 * private constructor prevents instances.
 */
package br.com.lannevio.noticia;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradebex.cassi.R;

public class NoticiaFragDirections {

    private NoticiaFragDirections() {
    }

    public static NavDirections actionNoticiasFragmentToDetalheNoticiasFragment() {
        return new ActionOnlyNavDirections(R.id.action_noticias_fragment_to_detalhe_noticias_fragment);
    }
}
