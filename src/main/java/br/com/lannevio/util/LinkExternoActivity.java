package br.com.lannevio.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import br.com.lannevio.ActivityExtended;
import br.com.tcsistemas.common.string.StringHelper;

import com.bradebex.cassi.R;

/**
 * LINK_NAVEGADOR_EXTERNO: opens the link received in "idRegistroParam" (banner or push) in the
 * external browser and closes itself.
 */
public class LinkExternoActivity extends ActivityExtended {

    public static final String PARAM_URL = "idRegistroParam";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // OpenFuncionalidade puts the params as String extras (abre) or as Serializable (abreNavigation).
        Object valor = getIntent().getExtras() != null ? getIntent().getExtras().get(PARAM_URL) : null;
        String endereco = valor != null ? valor.toString().trim() : null;

        if (StringHelper.isNotBlank(endereco)) {
            // Same rule as WebviewActivity: an address without scheme is opened as http.
            if (!endereco.startsWith("http")) {
                endereco = "http://" + endereco;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(endereco)));
            } catch (ActivityNotFoundException e) {
                LogHelper.log(e);
                toast(getString(R.string.tela_link_externo_sem_navegador));
            }
        }
        finish();
    }
}
