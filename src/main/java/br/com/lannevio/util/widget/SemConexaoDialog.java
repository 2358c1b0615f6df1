package br.com.lannevio.util.widget;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bradebex.cassi.R;

/**
 * Aviso de que o aparelho está sem conexão com a internet, com o botão "OK".
 */
public class SemConexaoDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.informacao)
                .setMessage(R.string.offline)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
