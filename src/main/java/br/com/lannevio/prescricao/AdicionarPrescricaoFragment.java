/*
 * Screen to add a prescription or edit the one passed in the arguments. It pre-fills the
 * description when editing. On the button it trims the text and rejects an empty one with a field
 * error. Otherwise it saves a TO that keeps the edited one's id and image path but takes the
 * current time, broadcasts the update and pops back.
 */
package br.com.lannevio.prescricao;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.Navigation;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.persistencia.dao.PrescricaoDAO;
import br.com.lannevio.persistencia.po.PrescricaoPO;
import br.com.lannevio.to.PrescricaoTO;
import br.com.lannevio.util.Actions;

import com.bradebex.cassi.R;

/**
 * Nova prescrição, ou a de "prescricaoTOParam" para editar: grava a descrição no PrescricaoDAO,
 * avisa a lista (Actions.getUpdatePrescricoes) e volta.
 */
public class AdicionarPrescricaoFragment extends FragmentExtended {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ly_adicionar_prescricao, container, false);
        final EditText descricao = view.findViewById(R.id.edittext_descricao);
        // With no arguments or no parcelable under that key, atual is null and the save creates a
        // new prescription.
        final PrescricaoTO atual = getArguments() != null ? (PrescricaoTO) getArguments().getParcelable("prescricaoTOParam") : null;
        if (atual != null) {
            descricao.setText(atual.getDescricao());
        }
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String texto = descricao.getText().toString().trim();
                // Whitespace-only input is empty after trim and is refused; the field error reuses
                // the descricao string as its message.
                if (texto.isEmpty()) {
                    descricao.setError(getString(R.string.descricao));
                    return;
                }
                // Keeping the id makes createOrUpdate update instead of insert; the time is reset
                // to now, so an edited prescription moves to the top of the hora-descending list;
                // the image path is carried over because this screen does not change it.
                new PrescricaoDAO(getContext()).createOrUpdate(new PrescricaoPO(new PrescricaoTO(
                        atual != null ? atual.getId() : null, texto, System.currentTimeMillis(),
                        atual != null ? atual.getPathImagem() : null)));
                // Sent after the write so a list reloading on this action already sees the saved
                // row.
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent(Actions.getUpdatePrescricoes()));
                Navigation.findNavController(v).popBackStack();
            }
        });
        return view;
    }
}
