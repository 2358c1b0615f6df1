/*
 * Opens the attendant chat with a JSON built from scratch on each call, so no state is kept
 * between calls. The push token and the stored attendant token are read from the default shared
 * preferences. On the first run, the attendant token is seeded with the push token and persisted.
 * The context must be a FragmentActivity: the cast happens inside the try, so any other context
 * ends in the error toast.
 */
package br.com.lannevio.mosia;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.util.CustomizacaoCliente;

import com.bradebex.mobile.BuildConfig;
import org.json.JSONObject;

/**
 * Builds an attendant "mobile" block with the stored attendant token and the client hash, and
 * opens AtendenteActivity with it.
 */
public class InicializadorMosiaAtendente implements FuncionalidadeTP.InicializadorFuncionalidade {

    /**
     * Preference key for the attendant token; once it holds a non-empty value, this class never
     * overwrites it, even if the push token changes.
     */
    private static final String MOSIA_ATENDENTE_TOKEN = "mosia_atendente_token";
    public static final String APPLICATION_ID = "chat.mosia.atendente";

    @Override
    public void inicializaFuncionalidade(Context context) {
        CustomizacaoCliente customizacao = new CustomizacaoCliente(context);
        SharedPreferences loPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String token = loPreferences.getString("pref_reg_id", ""); //token push ou firebase
        String atendenteToken = loPreferences.getString(MOSIA_ATENDENTE_TOKEN, "");
        //try to initiate atendente token with gcm|firebase token
        if(atendenteToken.isEmpty()){
            // apply writes asynchronously, so the local variable is also set to let this call use
            // the token at once. If pref_reg_id is also empty, an empty string is stored and the
            // next call tries to seed it again.
            SharedPreferences.Editor editor = loPreferences.edit();
            editor.putString(MOSIA_ATENDENTE_TOKEN, token);
            editor.apply();
            atendenteToken = token;
        }

        JSONObject jsonObj = null;
        try {
            // A new object on each call means accumulate never meets an existing key, so no values
            // become arrays.
            jsonObj = new JSONObject("{}");

            JSONObject mobileObj = new JSONObject();
            mobileObj.accumulate("platform", "android");
            mobileObj.accumulate("version", BuildConfig.VERSION_NAME);
            mobileObj.accumulate("mshash", customizacao.getMsHash());
            mobileObj.accumulate("token_push", token);
            mobileObj.accumulate("token", atendenteToken);
            jsonObj.accumulate("mobile", mobileObj);
            // The host's layoutFrag shows the attendant's chat, as InicializadorMosia opens the member's
            Mosia.startChat(((FragmentActivity) context).getSupportFragmentManager(), new AtendenteActivity(),
                    customizacao.getMosiaUrl(), customizacao.getMosiaToken(), jsonObj.toString(), customizacao.getFontColorThemeAsString());
        }catch (Exception e){
            // Catches JSON errors and a ClassCastException from a context that is not a
            // FragmentActivity.
            e.printStackTrace();
            showErrorToast(context);
        }
    }

    private void showErrorToast(Context context) {
        Toast toast = Toast.makeText(context, "N\u00E3o foi poss\u00EDvel iniciar a funcionalidade...",
                Toast.LENGTH_SHORT);

        toast.show();
    }
}
