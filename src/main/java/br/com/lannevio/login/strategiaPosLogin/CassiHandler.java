/*
 * A single shared handler for the CASSI operator that shows a prompt, which cannot be cancelled,
 * asking the logged-in user to update registration data. The positive button navigates within the
 * current navigation graph to the beneficiary form. The negative button records in default
 * preferences that the prompt was put off. isOpen belongs to the one shared instance, so it stops
 * a second dialog from stacking on one already showing.
 */
package br.com.lannevio.login.strategiaPosLogin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.Navigation;

import br.com.lannevio.common.OperadoraTP;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.to.GrupoFamiliaTO;

import com.bradebex.cassi.R;

import java.io.IOException;

public class CassiHandler extends AbstractHandler {

    /**
     * Holds the first instance built and getInstance never replaces it, so the Activity given on
     * that first call supplies the customization settings for every later call.
     */
    public static CassiHandler instancia = null;
    public boolean isOpen = false;

    private CassiHandler(Activity activity) {
        super(activity);
        // Claims CASSI, so accept returns true only for that operator.
        idOperadora = OperadoraTP.CASSI;
    }

    @Override
    public void doHandler(final Activity activity, final View view) {
        if (isOpen) return;

        isOpen = true;

        // Looked up once per call and captured by both buttons; it may be null, and both buttons
        // check for that.
        GrupoFamiliaTO grupoFamiliaTO = new GrupoFamiliaDAO(activity).findLogado();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog cannot be cancelled, so it closes only through a button, which clears isOpen,
        // or with its Activity, below.
        final AlertDialog alertDialog = builder.setTitle(activity.getString(R.string.forcar_atualizacao_cadastral_titulo))
                .setMessage(msgConfigurador())
                .setCancelable(false)
                .setNegativeButton(activity.getString(R.string.forcar_atualizcao_cadstral_botao_depois), (dialog, which) -> {
                    isOpen = false;
                    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(activity).edit();

                    try{
                        if (grupoFamiliaTO != null) {
                            // The CPF is the key and "false" the value; if getCpf throws
                            // IOException nothing is stored, but apply still runs.
                            prefs.putString(grupoFamiliaTO.getCpf(), Boolean.FALSE.toString());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    prefs.apply();

                })
                .setPositiveButton(activity.getString(R.string.forcar_atualizcao_cadstral_botao), (dialog, which) -> {
                    isOpen = false;
                    if (grupoFamiliaTO != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("GrupoFamiliaTOParam", grupoFamiliaTO);
                        bundle.putSerializable("bloqueia_back_tela", true);
                        // The destination is found from the view passed in, so that view must sit
                        // inside a navigation host; with no logged-in group the button only closes
                        // the dialog.
                        Navigation.findNavController(view).navigate(R.id.formulario_beficiario_fragment, bundle);
                    }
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

    public static CassiHandler getInstance(Activity activity) {
        if (instancia == null) {
            instancia = new CassiHandler(activity);
        }
        return instancia;
    }
}
