/*
 * Builds the chat start payload from the JSON stored under "InfoMosia" in the default shared
 * preferences and opens a ChatActivity fragment through Mosia.startChat. Before building, the two
 * public entry points copy idRegistroParam and mosia_token from a Bundle into instance fields, and
 * iniciaFuncionalidadeFrag also stores a FragmentManager. These fields outlive the call, so a
 * later call on the same instance reuses them unless a new bundle overwrites them. Each run
 * replaces the stored "mobile" block with platform, app version, push token, chat token and
 * payload. When the stored JSON is missing, blank or unparseable, the method shows an error toast
 * and returns before any chat is started.
 */
package br.com.lannevio.mosia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;

import com.bradebex.mobile.BuildConfig;
import org.json.JSONObject;

public class InicializadorMosia implements FuncionalidadeTP.InicializadorFuncionalidade{

    /**
     * Bundle key read by both entry points; a non-null value becomes the chat token sent as
     * mobile.token_chat.
     */
    public static final String MOSIA_TOKEN = "mosia_token";
    /**
     * Reused on every call, so its keys must be removed first: accumulate on an existing key
     * builds an array, and a second run would send "platform" as ["android","android"].
     */
    private final JSONObject mobileJsonObject = new JSONObject();
    /**
     * Set only by iniciaFuncionalidadeFrag and kept for later calls on this instance.
     */
    private FragmentManager fm;
    /**
     * Filled from the bundle or, if still null, from the customization; once set, later calls no
     * longer read the customization value.
     */
    private String mosiaToken = null;
    /**
     * Empty until a bundle brings idRegistroParam, then it keeps the last value it was given.
     */
    private String payload = "";

    @Override
    public void inicializaFuncionalidade(Context context) {
        CustomizacaoCliente customizacao = new CustomizacaoCliente(context);
        SharedPreferences loPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to an empty string; the same value fills both deviceId and token_push.
        String token = loPreferences.getString("pref_reg_id", ""); //token push ou firebase
        String lsMosiaData = loPreferences.getString("InfoMosia", null);

        // Without stored data there is nothing to send, so the user gets the error toast and no
        // chat opens.
        if(lsMosiaData == null || lsMosiaData.trim().isEmpty()){
            showErrorToast(context);
            return;
        }

        if(mosiaToken == null){
            mosiaToken = customizacao.getMosiaToken();
        }

        JSONObject mosiaData;
        try {
            mosiaData = new JSONObject(lsMosiaData);

            clearMobileJsonObject();
            // The stored JSON may already hold a "mobile" entry; removing it makes the accumulate
            // below add one plain object rather than turning "mobile" into an array.
            mosiaData.remove("mobile"); //remove se já contém

            mobileJsonObject.accumulate("platform", "android");
            mobileJsonObject.accumulate("version", BuildConfig.VERSION_NAME);
            mobileJsonObject.accumulate("deviceId", token);
            mobileJsonObject.accumulate("token_push", token); // token push ou firebase
            mobileJsonObject.accumulate("token_chat", this.mosiaToken);
            mobileJsonObject.accumulate("payload",payload);
            mosiaData.accumulate("mobile", mobileJsonObject);
            LogHelper.log("mosiaData",mosiaData.toString());

        } catch (Exception e) {
            // A JSON parse or build failure ends the call here, so no fragment transaction is
            // attempted.
            e.printStackTrace();
            showErrorToast(context);
            return;
        }

        // fm is set by iniciaFuncionalidadeFrag; otherwise it is taken from the context when that is a
        // FragmentActivity. The token passed here comes from the
        // customization; a bundle-supplied token reaches the chat only through mobile.token_chat.
        FragmentManager manager = fm;
        if(manager == null && context instanceof FragmentActivity){
            manager = ((FragmentActivity) context).getSupportFragmentManager();
        }
        Mosia.startChat(manager, new ChatActivity(), customizacao.getMosiaUrl(), customizacao.getMosiaToken(), mosiaData.toString(), customizacao.getFontColorThemeAsString());


    }

    /**
     * Must remove exactly the keys added in inicializaFuncionalidade; a key added there but not
     * removed here would grow into an array on repeated runs.
     */
    private void clearMobileJsonObject(){
        mobileJsonObject.remove("platform");
        mobileJsonObject.remove("version");
        mobileJsonObject.remove("deviceId");
        mobileJsonObject.remove("token_push");
        mobileJsonObject.remove("token_chat");
        mobileJsonObject.remove("payload");
    }

    /**
     * Only non-null bundle strings overwrite the fields; a missing key keeps the value from an
     * earlier call.
     */
    public void iniciaFuncionalidade(Context c, Bundle b){
        if(b != null){
            if(b.getString("idRegistroParam") != null){
                payload  = b.getString("idRegistroParam");
            }
            if(b.getString(MOSIA_TOKEN) != null){
                mosiaToken = b.getString(MOSIA_TOKEN);
            }
        }
        this.inicializaFuncionalidade(c);
    }

    public void iniciaFuncionalidadeFrag(Activity c, Bundle b, FragmentManager fm){
        if(b != null){
            if(b.getString("idRegistroParam") != null){
                payload  = b.getString("idRegistroParam");
            }
            if(b.getString(MOSIA_TOKEN) != null){
                mosiaToken = b.getString(MOSIA_TOKEN);
            }
        }
        // The manager stays stored, so later inicializaFuncionalidade calls on this instance also
        // use it.
        this.fm = fm;
        this.inicializaFuncionalidade(c);
    }

    private void showErrorToast(Context context) {
        Toast toast = Toast.makeText(context, "N\u00E3o foi poss\u00EDvel iniciar a funcionalidade...",
                Toast.LENGTH_SHORT);

        toast.show();
    }

}
