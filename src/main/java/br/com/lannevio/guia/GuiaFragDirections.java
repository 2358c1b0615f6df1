/*
 * Provides navigation actions from the guia fragment to its criteria screens and to the rede
 * fragment. Each static method wraps one action id from the navigation graph in an
 * ActionOnlyNavDirections, which carries an empty argument bundle, for passing to
 * NavController.navigate. The private constructor keeps the class to its static methods.
 */
package br.com.lannevio.guia;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradebex.cassi.R;

public class GuiaFragDirections {
  private GuiaFragDirections() {
  }

  public static NavDirections actionGuiaFragmentToPlanoGuiaFragment() {
    // Because these directions carry no arguments, any value for the target screen must be
    // supplied some other way.
    return new ActionOnlyNavDirections(R.id.action_guia_fragment_to_plano_guia_fragment);
  }

  public static NavDirections actionGuiaFragmentToTipoPrestadorGuiaFragment() {
    return new ActionOnlyNavDirections(R.id.action_guia_fragment_to_tipo_prestador_guia_fragment);
  }

  public static NavDirections actionGuiaFragmentToRegiaoGuiaFragment() {
    return new ActionOnlyNavDirections(R.id.action_guia_fragment_to_regiao_guia_fragment);
  }

  public static NavDirections actionGuiaFragmentToEspecialidadeGuiaFragment() {
    return new ActionOnlyNavDirections(R.id.action_guia_fragment_to_especialidade_guia_fragment);
  }

  public static NavDirections actionGuiaFragmentToNomeGuiaFragment() {
    return new ActionOnlyNavDirections(R.id.action_guia_fragment_to_nome_guia_fragment);
  }

  public static NavDirections actionGuiaFragmentToQualificacoesGuiaFragment() {
    return new ActionOnlyNavDirections(R.id.action_guia_fragment_to_qualificacoes_guia_fragment);
  }

  public static NavDirections actionGuiaFragmentToOperadoraGuiaFragment() {
    return new ActionOnlyNavDirections(R.id.action_guia_fragment_to_operadora_guia_fragment);
  }

  public static NavDirections actionGuiaFragmentToRedeFragment() {
    return new ActionOnlyNavDirections(R.id.action_guia_fragment_to_rede_fragment);
  }
}
