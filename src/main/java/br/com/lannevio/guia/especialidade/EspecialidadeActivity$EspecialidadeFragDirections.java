/*
 * Supplies the one navigation action leading from the specialty list to the subspecialty screen,
 * as an ActionOnlyNavDirections that carries no arguments.
 */
package br.com.lannevio.guia.especialidade;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradebex.cassi.R;

public class EspecialidadeActivity$EspecialidadeFragDirections {
  private EspecialidadeActivity$EspecialidadeFragDirections() {
  }

  @NonNull
  public static NavDirections actionEspecialidadeGuiaFragmentToSubEspecialidadeGuiaFragment() {
    return new ActionOnlyNavDirections(R.id.action_especialidade_guia_fragment_to_sub_especialidade_guia_fragment);
  }
}
