/*
 * Shows one contact's channels as a simple list. The title comes from the intent extra
 * "contatoTOParam" and falls back to the contacts string. The fragment reads the same key from its
 * arguments and builds one clickable row per item, and each click is routed by the item's type.
 */
package br.com.lannevio.contato;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.to.ContatoTO;
import br.com.lannevio.util.widget.AdapterSimpleListView;

import com.bradebex.cassi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Canais de um contato ("contatoTOParam"): telefone liga, e-mail abre o envio, link abre o navegador.
 */
public class ContatoItensActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        ContatoTO contatoTO = (ContatoTO) getIntent().getSerializableExtra("contatoTOParam");
        // A missing extra gives the generic contacts title instead of failing.
        return contatoTO != null ? contatoTO.getNome() : getString(R.string.contatos);
    }

    @Override
    public Fragment getFragment() {
        return new Frag();
    }

    public static class Frag extends FragmentExtended {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // requireArguments throws IllegalStateException when the fragment has no arguments,
            // and the loop below needs both the contact and its item list to be non-null.
            ContatoTO contatoTO = (ContatoTO) requireArguments().getSerializable("contatoTOParam");

            List<AdapterSimpleListView.ItemAdapterListener> itens = new ArrayList<>();
            // final lets each click listener capture its own item.
            for (final ContatoTO.ItemContatoTO item : contatoTO.getItens()) {
                itens.add(new AdapterSimpleListView.ItemAdapterListener(item.getDescricao(), item.getValor(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        abrir(item);
                    }
                }));
            }
            return AdapterSimpleListView.listView(getContext(), itens);
        }

        private void abrir(ContatoTO.ItemContatoTO item) {
            // Putting the constant first makes equals accept a null type, which then falls to the
            // last branch like any unknown type.
            if ("telefone".equals(item.getTipo())) {
                precall(item.getValor(), getActivity());
            } else if ("email".equals(item.getTipo())) {
                sendEmail(new String[]{item.getValor()}, null, null, getActivity());
            } else {
                // Any other type, for example "site", is parsed as a URI and opened with
                // ACTION_VIEW; startActivity throws ActivityNotFoundException if no app handles
                // it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getValor())));
            }
        }
    }
}
