/*
 * Fallback handler that shows the same registration update prompt, which cannot be cancelled, for
 * any operator no specific handler claims. It differs from the CASSI handler only in its positive
 * button. That button opens FormularioActivity with an explicit intent instead of navigating a
 * graph. The isOpen flag carries over between calls on the one shared instance.
 */
package br.com.lannevio.login.strategiaPosLogin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import br.com.lannevio.cassi.atualizacaocadastral.inclusao.FormularioActivity;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.util.LogHelper;

import com.bradebex.cassi.R;

import java.io.IOException;

public class DefautHandler extends AbstractHandler {

    /**
     * The first call to getInstance fixes this instance, and with it the Activity whose
     * customization settings supply the dialog message.
     */
    public static DefautHandler instancia = null;
    public boolean isOpen = false;

    /**
     * Leaves idOperadora null; Processador calls this handler directly instead of going through
     * accept.
     */
    private DefautHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void doHandler(final Activity activity, final View view) {
        // Ignores repeat calls while the dialog is up. The buttons clear isOpen, and so does the
        // destruction of the Activity, which takes the dialog away without either button.
        if (isOpen) return;

        isOpen = true;

        GrupoFamiliaTO grupoFamiliaTO = new GrupoFamiliaDAO(activity).findLogado();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog alertDialog = builder.setTitle(activity.getString(R.string.forcar_atualizacao_cadastral_titulo))
                .setMessage(msgConfigurador())
                .setCancelable(false)
                .setNegativeButton(activity.getString(R.string.forcar_atualizcao_cadstral_botao_depois), (dialog, which) -> {
                    isOpen = false;
                    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(activity).edit();

                    try{
                        if (grupoFamiliaTO != null) {
                            // Stores "false" under the user's CPF in default preferences; apply
                            // writes asynchronously, and an IOException from getCpf skips the
                            // write but not apply.
                            prefs.putString(grupoFamiliaTO.getCpf(), Boolean.FALSE.toString());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    prefs.apply();

                })
                .setPositiveButton(activity.getString(R.string.forcar_atualizcao_cadstral_botao), (dialog, which) -> {
                    isOpen = false;
                    Intent intent = new Intent();

                    try {
                        // Any failure here is logged and rethrown as an unchecked exception, which
                        // propagates out of the click handler.
                        intent.setClass(activity, FormularioActivity.class);
                    } catch (Exception e) {
                        LogHelper.log(e);
                        throw new RuntimeException("Classe não encontrada");
                    }

                    if (grupoFamiliaTO != null) {
                        // The group goes in as a Parcelable extra, so its runtime class must
                        // implement Parcelable or the cast fails; with no logged-in group the form
                        // starts without extras.
                        intent.putExtra("GrupoFamiliaTOParam", (Parcelable) grupoFamiliaTO);
                        intent.putExtra("bloqueia_back_tela", true);
                    }
                    activity.startActivity(intent);
                })
                .create();

        alertDialog.show();

        // A dialog still showing when its Activity is destroyed (rotation, finish) is closed with
        // it and isOpen cleared, so the next screen can show it again.
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY && alertDialog.isShowing()) {
                    isOpen = false;
                    alertDialog.dismiss();
                }
            });
        }

    }

    public static DefautHandler getInstance(Activity activity) {
        if (instancia == null) {
            instancia = new DefautHandler(activity);
        }
        return instancia;
    }
}
