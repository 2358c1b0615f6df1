/*
 * Builds the navigation action from the period screen to the authorization screen.
 * ActionOnlyNavDirections carries no arguments, so any periodo bundle must be passed separately.
 */
package br.com.lannevio.cassi.autorizacao;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradebex.cassi.R;

public class AutorizacaoPeriodoFragmentDirections {
  private AutorizacaoPeriodoFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionAutorizacaoPeriodoFragmentToAutorizacaoFragment() {
    return new ActionOnlyNavDirections(R.id.action_autorizacao_periodo_fragment_to_autorizacao_fragment);
  }
}
