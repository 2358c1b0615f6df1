/*
 * Has one static factory that returns an argument-free NavDirections for a single action id, and a
 * private constructor so the class cannot be instantiated.
 */
package br.com.lannevio.cassi.autorizacao.contestacao;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradebex.cassi.R;

public class EnvioContestacaoActivityDirections {
  private EnvioContestacaoActivityDirections() {
  }

  public static NavDirections actionEnvioContestacaoAutorizacaoFragmentToAutorizacaoFragment() {
    return new ActionOnlyNavDirections(R.id.action_envio_contestacao_autorizacao_fragment_to_autorizacao_fragment);
  }
}
