/*
 * Builds an AppCompat alert dialog with a single OK button from values kept in the fragment
 * arguments. Each factory writes either string-resource ids or plain text, and onCreateDialog
 * prefers an id key when present, falling back to the text key. Arguments survive the fragment
 * being recreated, but the OK listener is a plain field, so after recreation the button only
 * closes the dialog.
 */
package br.com.lannevio.androidlib.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bradebex.cassi.R;

/**
 * Diálogo de aviso com título, mensagem e o botão "OK". Título e mensagem vão nos argumentos, como
 * ids de string ou como texto; o listener do botão fica só na instância.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * The id keys and the text keys are alternatives: each instance gets one pair, depending on
     * which newInstance built it.
     */
    private static final String ARG_TITULO_ID = "titulo_id";
    private static final String ARG_MENSAGEM_ID = "mensagem_id";
    private static final String ARG_TITULO = "titulo";
    private static final String ARG_MENSAGEM = "mensagem";
    private static final String ARG_ICONE = "icone";

    private DialogInterface.OnClickListener onClickPositiveListener;

    public static AlertDialogFragment newInstance(@StringRes int titulo, @StringRes int mensagem) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITULO_ID, titulo);
        args.putInt(ARG_MENSAGEM_ID, mensagem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Título null ou vazio deixa o diálogo sem título; icone (drawable) é opcional.
     */
    public static AlertDialogFragment newInstance(String titulo, Integer icone, String mensagem) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITULO, titulo);
        args.putString(ARG_MENSAGEM, mensagem);
        // The icon key is written only when given, so containsKey later decides whether to set an
        // icon.
        if (icone != null) {
            args.putInt(ARG_ICONE, icone);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Chamado no "OK", depois que o diálogo fecha.
     */
    public void setOnClickPositiveListener(DialogInterface.OnClickListener listener) {
        this.onClickPositiveListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog created without arguments still builds, with no title and no message.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        // Example: newInstance(R.string.informacao, R.string.offline) stores titulo_id, so
        // getString resolves it here; with the text factory, a null or empty title skips setTitle.
        CharSequence titulo = args.containsKey(ARG_TITULO_ID)
                ? getString(args.getInt(ARG_TITULO_ID)) : args.getString(ARG_TITULO);
        if (titulo != null && titulo.length() > 0) {
            builder.setTitle(titulo);
        }
        CharSequence mensagem = args.containsKey(ARG_MENSAGEM_ID)
                ? getString(args.getInt(ARG_MENSAGEM_ID)) : args.getString(ARG_MENSAGEM);
        builder.setMessage(mensagem);
        if (args.containsKey(ARG_ICONE)) {
            builder.setIcon(args.getInt(ARG_ICONE));
        }

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener, set or lost on recreation, the button just closes the dialog.
                if (onClickPositiveListener != null) {
                    onClickPositiveListener.onClick(dialog, which);
                }
            }
        });
        return builder.create();
    }
}
