/*
 * Gives the view-to-add navigation action as a directions object carrying only the action id, with
 * no arguments.
 */
package br.com.lannevio.prescricao;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradebex.cassi.R;

public class ViewPrescricaoActivity$FragmentoDirections {
  private ViewPrescricaoActivity$FragmentoDirections() {
  }

  public static NavDirections actionViewPrescricoFragmentToAdicionarPrescricoFragment() {
    return new ActionOnlyNavDirections(R.id.action_view_prescrico_fragment_to_adicionar_prescrico_fragment);
  }
}
