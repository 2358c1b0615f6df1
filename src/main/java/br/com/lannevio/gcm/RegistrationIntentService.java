/*
 * Runs on the IntentService worker thread when the push token is renewed. It waits for the current
 * messaging token, stores it under pref_reg_id, and then registers it at the messaging server's
 * "inscricao" endpoint with the login parameters of the stored user. Any failure, including a
 * failed token fetch, is logged and the intent ends with no retry.
 */
package br.com.lannevio.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import br.com.lannevio.androidlib.gcm.GCMUtilities;
import br.com.lannevio.login.ProcessoLogin;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;

/**
 * Token de push renovado (PushListenerService.onNewToken): busca o token atual, grava em
 * "pref_reg_id" e o inscreve na mensageria, ligado ao usuário logado quando houver.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntentService";
    private static final String PREF_REG_ID = "pref_reg_id";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Tasks.await blocks until the token is ready, which is allowed here because
            // onHandleIntent runs off the main thread.
            String token = Tasks.await(FirebaseMessaging.getInstance().getToken());

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The token is saved before the server call, so it stays stored even if registration
            // fails.
            prefs.edit().putString(PREF_REG_ID, token).apply();

            UsuarioTO usuarioTO = new UsuarioDAO(this).findUsuario();
            // When no user is stored, login stays null and goes to getLoginParams as null.
            String login = usuarioTO != null ? usuarioTO.getLogin() : null;
            // msaction "0": inscreve (o logout envia "1").
            GCMUtilities.register(this, token,
                    new CustomizacaoCliente(this).getUrlBaseMensageria() + "inscricao",
                    ProcessoLogin.getLoginParams(this, login, true));
        } catch (Exception e) {
            LogHelper.log(e);
        }
    }
}
