/*
 * Non-instantiable helper that wraps the contacts-to-item-contacts action id in an argument-free
 * NavDirections object.
 */
package br.com.lannevio.contato;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradebex.cassi.R;

public class ContatoFragDirections {
  private ContatoFragDirections() {
  }

  public static NavDirections actionContatosFragmentToItemContatosFragment() {
    return new ActionOnlyNavDirections(R.id.action_contatos_fragment_to_item_contatos_fragment);
  }
}
