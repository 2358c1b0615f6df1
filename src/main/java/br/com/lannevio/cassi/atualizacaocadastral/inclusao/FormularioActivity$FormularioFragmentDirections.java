/*
 * Supplies the navigation action from the beneficiary form screen to its conclusion screen as a
 * NavDirections with no arguments, through one static factory; the class cannot be instantiated.
 */
package br.com.lannevio.cassi.atualizacaocadastral.inclusao;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradebex.cassi.R;

public class FormularioActivity$FormularioFragmentDirections {
  private FormularioActivity$FormularioFragmentDirections() {
  }

  public static NavDirections actionFormularioBeficiarioFragmentToConclusaoFormularioBeficiarioFragment(
      ) {
    return new ActionOnlyNavDirections(R.id.action_formulario_beficiario_fragment_to_conclusao_formulario_beficiario_fragment);
  }
}
