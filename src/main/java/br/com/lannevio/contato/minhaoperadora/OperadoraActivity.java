/*
 * Shows the operator stored in OperadoraDAO as a simple list, titled with the client's label for
 * this feature. Nothing is fetched here, so the screen shows whatever the DAO last stored.
 */
package br.com.lannevio.contato.minhaoperadora;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.persistencia.dao.OperadoraDAO;
import br.com.lannevio.persistencia.po.OperadoraPO;
import br.com.lannevio.to.OperadoraTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.widget.AdapterSimpleListView;

import com.bradebex.cassi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * "Minha operadora": nome e e-mail da operadora gravada pelo ProcessoOperadora; o e-mail abre o envio.
 */
public class OperadoraActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        return new CustomizacaoCliente(this).getLabelMinhaOperadora();
    }

    @Override
    public Fragment getFragment() {
        return new Frag();
    }

    public static class Frag extends FragmentExtended {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            List<AdapterSimpleListView.ItemAdapterListener> itens = new ArrayList<>();
            // With no stored record the list is built empty rather than failing.
            OperadoraPO po = new OperadoraDAO(getContext()).find();
            if (po != null) {
                // final lets the click listener read the e-mail later.
                final OperadoraTO operadora = po.getOperadoraTO();
                // The rows come in this order: the trade name first, then the e-mail, which is the
                // only row given a click action.
                itens.add(new AdapterSimpleListView.ItemAdapterListener(getString(R.string.operadora), operadora.getNome_fantasia(), null));
                itens.add(new AdapterSimpleListView.ItemAdapterListener(getString(R.string.enviar_e_mail), operadora.getEmail(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The address is read from operadora when the row is tapped and passed to
                        // sendEmail together with the current activity.
                        sendEmail(new String[]{operadora.getEmail()}, null, null, getActivity());
                    }
                }));
            }
            return AdapterSimpleListView.listView(getContext(), itens);
        }
    }
}
