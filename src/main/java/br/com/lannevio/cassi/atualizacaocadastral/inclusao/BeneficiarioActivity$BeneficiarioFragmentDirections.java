/*
 * Builds the navigation action, which carries no arguments, from the beneficiary list fragment to
 * the form fragment; the private constructor leaves this static method as its only entry point.
 */
package br.com.lannevio.cassi.atualizacaocadastral.inclusao;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradebex.cassi.R;

public class BeneficiarioActivity$BeneficiarioFragmentDirections {
  private BeneficiarioActivity$BeneficiarioFragmentDirections() {
  }

  public static NavDirections actionNeneficiarioFragmentToFormularioBeficiarioFragment(
      ) {
    return new ActionOnlyNavDirections(R.id.action_neneficiario_fragment_to_formulario_beficiario_fragment);
  }
}
