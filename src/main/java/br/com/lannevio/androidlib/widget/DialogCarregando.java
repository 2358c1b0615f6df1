package br.com.lannevio.androidlib.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bradebex.cassi.R;

/**
 * Diálogo "Carregando..." com um indicador de progresso. Não pode ser fechado pelo usuário, a não
 * ser que tenha um OnCancelListener: aí o voltar fecha o diálogo e avisa o listener.
 */
public class DialogCarregando extends DialogFragment {

    private DialogInterface.OnCancelListener onCancelListener;

    public DialogCarregando() {
        setCancelable(false);
    }

    /**
     * Torna o diálogo cancelável; o listener é chamado quando o usuário o fecha.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.onCancelListener = listener;
        setCancelable(listener != null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.ly_dialog_carregando, null);
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setView(view)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }
}
