/*
 * Exposes one navigation action as an argument-free NavDirections from a static method; the
 * private constructor blocks creating instances.
 */
package br.com.lannevio.cassi.autorizacao.detalhe;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradebex.cassi.R;

public class LGPDActivityDirections {
  private LGPDActivityDirections() {
  }

  public static NavDirections actionLGPDAutorizacaoFragmentToContestacaoAutorizacaoFragment() {
    return new ActionOnlyNavDirections(R.id.action_LGPD_autorizacao_fragment_to_contestacao_autorizacao_fragment);
  }
}
