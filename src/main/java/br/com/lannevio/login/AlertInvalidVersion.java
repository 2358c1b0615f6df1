/*
 * Builds the outdated-version dialog. getIntance creates the dialog with a fixed title and
 * message. It wires the positive button to abrePlayStore, which opens the store listing for this
 * build's application id.
 */
package br.com.lannevio.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import br.com.lannevio.androidlib.widget.AlertDialogFragment;

import com.bradebex.cassi.R;
import com.bradebex.mobile.BuildConfig;

/**
 * Aviso de versao desatualizada: o botao positivo abre a pagina do app na Play Store.
 */
public class AlertInvalidVersion {

    /**
     * Has no instances; the class is used only through its static factory.
     */
    private AlertInvalidVersion() {
    }

    public static AlertDialogFragment getIntance(final Activity activity) {
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(R.string.versao_desatualizada_titulo, R.string.versao_desatualizada_mensagem);
        alertDialogFragment.setOnClickPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                abrePlayStore(activity);
            }
        });
        return alertDialogFragment;
    }

    private static void abrePlayStore(Activity activity) {
        String pacote = BuildConfig.APPLICATION_ID;
        try {
            // The market: scheme works only when an app handles it; otherwise startActivity throws
            // ActivityNotFoundException and the catch falls back to the web address.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pacote)));
        } catch (ActivityNotFoundException e) {
            // Sem o app da Play Store, abre a pagina no navegador.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pacote)));
        }
    }
}
