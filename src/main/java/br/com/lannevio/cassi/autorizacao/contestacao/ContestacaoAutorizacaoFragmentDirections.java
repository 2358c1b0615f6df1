/*
 * Wraps one navigation action id, which takes no arguments, in a NavDirections object built by a
 * static factory. The private constructor means callers only ever use that method.
 */
package br.com.lannevio.cassi.autorizacao.contestacao;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradebex.cassi.R;

public class ContestacaoAutorizacaoFragmentDirections {
  private ContestacaoAutorizacaoFragmentDirections() {
  }

  public static NavDirections actionContestacaoAutorizacaoFragmentToEnvioContestacaoAutorizacaoFragment(
      ) {
    return new ActionOnlyNavDirections(R.id.action_contestacao_autorizacao_fragment_to_envio_contestacao_autorizacao_fragment);
  }
}
