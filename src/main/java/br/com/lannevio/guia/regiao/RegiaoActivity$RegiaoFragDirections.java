/*
 * Supplies the navigation action from the region screen to the state screen as a NavDirections
 * that carries only the action ID and no arguments.
 */
package br.com.lannevio.guia.regiao;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradebex.cassi.R;

public class RegiaoActivity$RegiaoFragDirections {
  private RegiaoActivity$RegiaoFragDirections() {
  }

  @NonNull
  public static NavDirections actionRegiaoGuiaFragmentToEstadoGuiaFragment() {
    return new ActionOnlyNavDirections(R.id.action_regiao_guia_fragment_to_estado_guia_fragment);
  }
}
