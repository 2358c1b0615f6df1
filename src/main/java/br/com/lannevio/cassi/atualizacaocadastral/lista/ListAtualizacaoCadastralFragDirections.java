/*
 * Builds navigation actions with no arguments for the three destinations reachable from the
 * protocol list, each wrapping one action id in an ActionOnlyNavDirections. The list fragment
 * shown navigates with the same ids directly and passes its own bundles, which these objects
 * cannot carry.
 */
package br.com.lannevio.cassi.atualizacaocadastral.lista;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradebex.cassi.R;

public class ListAtualizacaoCadastralFragDirections {
  private ListAtualizacaoCadastralFragDirections() {
  }

  public static NavDirections actionAtualizacaoCadastralFragmentToNeneficiarioFragment() {
    return new ActionOnlyNavDirections(R.id.action_atualizacao_cadastral_fragment_to_neneficiario_fragment);
  }

  public static NavDirections actionAtualizacaoCadastralFragmentToDetalheEneficiarioFragment() {
    return new ActionOnlyNavDirections(R.id.action_atualizacao_cadastral_fragment_to_detalhe_eneficiario_fragment);
  }

  public static NavDirections actionAtualizacaoCadastralFragmentToDashboardFragment() {
    return new ActionOnlyNavDirections(R.id.action_atualizacao_cadastral_fragment_to_dashboard_fragment);
  }
}
