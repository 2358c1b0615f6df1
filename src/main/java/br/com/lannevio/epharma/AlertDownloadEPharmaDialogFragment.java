/*
 * Builds an alert explaining that the ePharma app must be downloaded. It has a positive "go to
 * store" button whose action comes from a caller-supplied listener, and a cancel button that only
 * dismisses.
 */
package br.com.lannevio.epharma;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bradebex.cassi.R;

public class AlertDownloadEPharmaDialogFragment extends DialogFragment {

    public static final String FRAGMENT_ID = "AlertDialogFragment";
    /**
     * Read only when onCreateDialog runs, so it must be set before the dialog is shown; if it
     * stays null, the positive button just dismisses.
     */
    private DialogInterface.OnClickListener onClickPositiveListener = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.aplicativo_epharma);
        builder.setMessage(R.string.explicacao_download_epharma);
        builder.setPositiveButton(R.string.ir_a_loja, onClickPositiveListener);
        builder.setNegativeButton(R.string.cancelar, null);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Call before showing the fragment, because the builder captures the listener at creation
     * time.
     */
    public void setOnClickPositiveListener(DialogInterface.OnClickListener onClickPositiveListener) {
        this.onClickPositiveListener = onClickPositiveListener;
    }
}
