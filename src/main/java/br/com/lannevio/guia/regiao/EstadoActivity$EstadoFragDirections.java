/*
 * Supplies the navigation action from the state list to the city list as a NavDirections object
 * that carries only the action id and no arguments.
 */
package br.com.lannevio.guia.regiao;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradebex.cassi.R;

public class EstadoActivity$EstadoFragDirections {
  private EstadoActivity$EstadoFragDirections() {
  }

  @NonNull
  public static NavDirections actionEstadoGuiaFragmentToCidadeGuiaFragment() {
    return new ActionOnlyNavDirections(R.id.action_estado_guia_fragment_to_cidade_guia_fragment);
  }
}
