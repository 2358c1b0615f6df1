/*
 * Builds an alert dialog whose message joins the server's critique messages, one per line, with
 * the attention string as title and an OK button to close it.
 */
package br.com.lannevio.consulta;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.Serializable;
import java.util.List;

import br.com.lannevio.to.AlertaTO;

import com.bradebex.cassi.R;

/**
 * Diálogo com as críticas devolvidas pelo servidor, uma por linha. Recebe nos argumentos, em
 * "criticaTOList", um ArrayList de AlertaTO. Sem nenhuma mensagem mostra a falha genérica.
 */
public class CriticaFrag extends DialogFragment {

    public static final String PARAM = "criticaTOList";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StringBuilder texto = new StringBuilder();
        // Missing arguments, a missing key or a value that is not a List all leave the text empty,
        // so the generic message is shown.
        Serializable lista = getArguments() != null ? getArguments().getSerializable(PARAM) : null;
        if (lista instanceof List) {
            for (Object item : (List<?>) lista) {
                // Items of any other type are skipped, and so are null, empty or whitespace-only
                // messages.
                if (item instanceof AlertaTO) {
                    String mensagem = ((AlertaTO) item).getMensagem();
                    if (mensagem != null && !mensagem.trim().isEmpty()) {
                        // The newline goes only between kept messages: "A", " ", "B" yields "A\nB"
                        // with no trailing break.
                        if (texto.length() > 0) {
                            texto.append('\n');
                        }
                        texto.append(mensagem);
                    }
                }
            }
        }
        if (texto.length() == 0) {
            texto.append(getString(R.string.falha_acesso_servidor));
        }

        // With a null listener, tapping OK only closes the dialog.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.atencao)
                .setMessage(texto.toString())
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
