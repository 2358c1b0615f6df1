/*
 * Provides the navigation actions that lead away from the settings screen, each as a static
 * factory returning an ActionOnlyNavDirections built from one action ID of the navigation graph,
 * so callers pass the result straight to NavController.navigate with no arguments. The private
 * constructor blocks instantiation.
 */
package br.com.lannevio.configuracao;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradebex.cassi.R;

public class PreferenciasActivity$FragDirections {
  private PreferenciasActivity$FragDirections() {
  }

  public static NavDirections actionConfigFragmentToSobreFragment() {
    return new ActionOnlyNavDirections(R.id.action_config_fragment_to_sobre_fragment);
  }

  public static NavDirections actionConfigFragmentToLogFragment() {
    return new ActionOnlyNavDirections(R.id.action_config_fragment_to_log_fragment);
  }

  public static NavDirections actionConfigFragmentToLoginFragment() {
    return new ActionOnlyNavDirections(R.id.action_config_fragment_to_login_fragment);
  }

  public static NavDirections actionConfigFragmentToTrocarSenhaFragment() {
    return new ActionOnlyNavDirections(R.id.action_config_fragment_to_trocar_senha_fragment);
  }
}
