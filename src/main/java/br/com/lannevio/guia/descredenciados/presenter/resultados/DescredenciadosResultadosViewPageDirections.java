/*
 * Provides the single argument-free navigation action from the results screen to the details
 * screen, built as an ActionOnlyNavDirections for a NavController.
 */
package br.com.lannevio.guia.descredenciados.presenter.resultados;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradebex.cassi.R;

public class DescredenciadosResultadosViewPageDirections {
  private DescredenciadosResultadosViewPageDirections() {
  }

  public static NavDirections actionDescredenciadosResultadoToDescredenciadosDetalhes() {
    return new ActionOnlyNavDirections(R.id.action_descredenciados_resultado_to_descredenciados_detalhes);
  }
}
