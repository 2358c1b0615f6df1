/*
 * Offers one static factory for the navigation action from the city list to the neighbourhood
 * list; the action carries no arguments.
 */
package br.com.lannevio.guia.regiao;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradebex.cassi.R;

public class CidadeActivity$CidadeFragDirections {
  private CidadeActivity$CidadeFragDirections() {
  }

  public static NavDirections actionCidadeGuiaFragmentToBairroGuiaFragment() {
    return new ActionOnlyNavDirections(R.id.action_cidade_guia_fragment_to_bairro_guia_fragment);
  }
}
