/*
 * Supplies the navigation actions that leave the filter screen. Each static method wraps one
 * action ID in an ActionOnlyNavDirections, which carries no arguments, for a NavController to
 * navigate with.
 */
package br.com.lannevio.guia.descredenciados.presenter.filtros;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradebex.cassi.R;

public class DescredenciadosFiltrosFragmentDirections {
  /**
   * The private constructor keeps the class a holder of static factories that is never
   * instantiated.
   */
  private DescredenciadosFiltrosFragmentDirections() {
  }

  public static NavDirections actionDescredenciadosGuiaFragmentToNomeGuiaFragment() {
    return new ActionOnlyNavDirections(R.id.action_descredenciados_guia_fragment_to_nome_guia_fragment);
  }

  public static NavDirections actionDescredenciadosGuiaFragmentToDescredenciadosOpcoesFragment() {
    return new ActionOnlyNavDirections(R.id.action_descredenciados_guia_fragment_to_descredenciados_opcoes_fragment);
  }

  public static NavDirections actionDescredenciadosGuiaFragmentToDescredenciadosResultado() {
    return new ActionOnlyNavDirections(R.id.action_descredenciados_guia_fragment_to_descredenciados_resultado);
  }
}
