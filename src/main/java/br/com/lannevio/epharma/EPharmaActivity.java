/*
 * Acts as a pass-through launcher with no layout of its own. If the ePharma package is installed,
 * it starts that app and can forward the logged-in user's login and password, read from the stored
 * login response JSON, then finishes itself. If the package is not installed, it shows an alert
 * that offers to open the store listing. Choosing the store, cancelling, or dismissing the alert
 * all end with the activity finishing.
 */
package br.com.lannevio.epharma;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;

import com.RNFetchBlob.R;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class EPharmaActivity extends AppCompatActivity{

    private static final String TAG = "EPharmaActivity";
    /**
     * The same package name is used for the installed check, for the launch intent and for the
     * store URI.
     */
    public static final String EPHARMA_PACKAGE = "br.com.lannevio.epharma.guia";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(this);

        if (FragmentExtended.isPackageInstalled(EPHARMA_PACKAGE, this)){
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(EPHARMA_PACKAGE);
            // Credentials are forwarded only for clients configured to use login; otherwise the
            // app opens with just the "app" extra.
            if(customizacaoCliente.getUtilizaLoginAsBoolean()) {
                GrupoFamiliaDAO grupoFamiliaDAO = new GrupoFamiliaDAO(this);
                // A null result means nobody is logged in, so the launch goes ahead without user
                // or password.
                GrupoFamiliaTO grupoFamiliaTO = grupoFamiliaDAO.findLogado();
                if(grupoFamiliaTO != null) {
                    try {
                        // The JSON field names are configured per client, so both keys are looked
                        // up through CustomizacaoCliente rather than fixed strings.
                        JsonNode jsonNode = ProcessoConfiguracao.mapper.readTree(grupoFamiliaTO.getJsonRetornoLogin());
                        String login = null;
                        // A missing key leaves the value null, and it is still put as an extra;
                        // for example, a response lacking the login key yields a null "user"
                        // extra.
                        if (jsonNode.has(customizacaoCliente.getCampoLoginEPharma())) {
                            login = jsonNode.get(customizacaoCliente.getCampoLoginEPharma()).asText();
                        }
                        String password = null;
                        if (jsonNode.has(customizacaoCliente.getCampoSenhaEPharma())) {
                            password = jsonNode.get(customizacaoCliente.getCampoSenhaEPharma()).asText();
                        }
                        // Only the login is logged, never the password.
                        LogHelper.log(TAG, String.format("Abrindo epharma com user %s", login));
                        launchIntent.putExtra("user", login);
                        launchIntent.putExtra("password", password);
                    } catch (IOException e) {
                        LogHelper.log(e);
                    }
                }
            }

            launchIntent.putExtra("app", getString(R.string.app_name));
            startActivity(launchIntent);
            // Finishes right after launching so that going back does not return to this empty
            // activity.
            finish();
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(com.bradebex.cassi.R.string.aplicativo_epharma);
            builder.setMessage(com.bradebex.cassi.R.string.explicacao_download_epharma);
            builder.setPositiveButton(com.bradebex.cassi.R.string.ir_a_loja, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The market scheme opens the store app's listing for the ePharma package.
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + EPHARMA_PACKAGE));

                    startActivity(it);
                    finish();
                }
            });
            // Fires on every way the alert can close, including back and an outside touch, so the
            // blank activity never stays on screen.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            // A null listener only dismisses the alert, which then reaches the dismiss listener
            // and finishes the activity.
            builder.setNegativeButton(com.bradebex.cassi.R.string.cancelar, null);
            builder.show();
        }
    }
}
