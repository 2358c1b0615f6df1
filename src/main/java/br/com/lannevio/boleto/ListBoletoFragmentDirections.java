/*
 * Builds the argument-free NavDirections for the list-to-detail action; the private constructor
 * prevents instances.
 */
package br.com.lannevio.boleto;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.bradebex.cassi.R;

public class ListBoletoFragmentDirections {

    private ListBoletoFragmentDirections() {
    }

    public static NavDirections actionListBoletosFragmentToDetalheBoletoFragment() {
        return new ActionOnlyNavDirections(R.id.action_list_boletos_fragment_to_detalhe_boleto_fragment);
    }

}
