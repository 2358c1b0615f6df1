/*
 * Logs the user out on a background task: a loading dialog is shown first, then the stored user is
 * read, local tables and preferences are wiped, the shared search criteria are reset, local
 * broadcasts tell listeners the login and selected contract changed, the push token is re-sent
 * with login params for the former user, and a chat logout is posted when chat info is stored.
 * Back on the UI thread the dialog is removed and either an error dialog or a success toast is
 * shown. Subclasses can replace either UI hook and keep the background cleanup.
 */
package br.com.lannevio.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.lannevio.androidlib.gcm.GCMUtilities;
import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.androidlib.widget.DialogCarregando;
import br.com.lannevio.contrato.selecionado.ContratoPrefs;
import br.com.lannevio.guia.CriterioPesquisaAdapter;
import br.com.lannevio.persistencia.dao.CarteirinhaLayoutDAO;
import br.com.lannevio.persistencia.dao.ContratoDAO;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.persistencia.dao.InboxDAO;
import br.com.lannevio.persistencia.dao.PesquisaDAO;
import br.com.lannevio.persistencia.dao.UsuarioAcessoDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.CriterioPesquisaTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.Biometria;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LgpdPrefs;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.LoginPrefs;
import br.com.lannevio.util.RequestHelper;

import com.bradebex.cassi.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The UsuarioTO varargs are never read; the Boolean result is true only when every background step
 * finished without an exception.
 */
public class ProcessoLogout extends AsyncTask<UsuarioTO, String, Boolean> {

    private final Context context;
    protected FragmentManager fm;
    protected CustomizacaoCliente customizacaoCliente;

    public ProcessoLogout(FragmentManager fm, Context context) {
        this.fm = fm;
        this.context = context;
        this.customizacaoCliente = new CustomizacaoCliente(context);
    }

    @Override
    protected void onPreExecute() {
        DialogCarregando dialog = new DialogCarregando();
        // commitAllowingStateLoss lets the dialog be added even after the host saved its state;
        // the "DialogCarregando" tag is how onPostExecute finds it again to remove it.
        fm.beginTransaction().add(dialog, "DialogCarregando").commitAllowingStateLoss();
    }

    @Override
    protected Boolean doInBackground(UsuarioTO... params) {
        try {
            //Recupera o último usuario logado
            UsuarioDAO usuarioDAO = new UsuarioDAO(context);
            // The user must be read before the tables are cleared, because its login is still
            // needed below to re-send the push registration.
            UsuarioTO usuarioTO = usuarioDAO.findUsuario();


            //apaga usuario e os usuarios_acesso
            usuarioDAO.removeAll();
            // Any exception in these removals jumps to the catch block, so every later step
            // (preferences, broadcasts, push, chat) is skipped and the task reports false.
            new UsuarioAcessoDAO(context).removeAll();
            new GrupoFamiliaDAO(context).removeAll();
            new InboxDAO(context).removeDM();
            new CarteirinhaLayoutDAO(context).removeAll();
            new ContratoDAO(context).removeAll();
            new PesquisaDAO(context).removeAll();

            ContratoPrefs.clear(context);
            LoginPrefs.clear(context);
            LgpdPrefs.clear(context);
            Biometria.clear(context);
            SharedPreferences shared = PreferenceManager.
                    getDefaultSharedPreferences(context);
            // Two separate edits each write asynchronously with apply; "InfoMosia" is not removed
            // here and is read further down.
            shared.edit().remove("Agente").apply();
            shared.edit().remove("agendamentoOnlinePacienteDefault").apply();


            // Replaces the static search criteria with an empty instance so a later search does
            // not reuse the previous user's filters.
            CriterioPesquisaAdapter.setCriterioPesquisaTO(new CriterioPesquisaTO());

            // Sent after the local data is gone, so receivers reacting to these actions read the
            // emptied state.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Actions.getLoginAction()));
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Actions.getContratoSelecionado()));


            // Skipped when no user was stored; regid is null when "pref_reg_id" was never saved,
            // and it is passed on as is.
            if (usuarioTO != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                String regid = prefs.getString("pref_reg_id", null);
                Map<String, String> logoutParams = ProcessoLogin.getLoginParams(context, usuarioTO.getLogin(), false);
                GCMUtilities.register(
                        context,
                        regid, customizacaoCliente.getUrlBaseMensageria() + "inscricao",
                        logoutParams);
            }

            String infoMosia = shared.getString("InfoMosia", null);
            String mosiaApiLogout = customizacaoCliente.getMosiaApiLogout();
            // The chat logout runs only when InfoMosia holds non-blank text and the endpoint is
            // configured; InfoMosia must be JSON with a "caller" object holding "caller_key",
            // otherwise the JSON exception sends control to the catch block and the task returns
            // false even though local cleanup already happened.
            if (infoMosia != null && !infoMosia.trim().isEmpty() && !mosiaApiLogout.isEmpty()) {
                JSONObject jsonObject = new JSONObject(infoMosia);
                JSONObject caller = (JSONObject) jsonObject.get("caller");
                String caller_key = caller.getString("caller_key");

                Map<String, String> mapParam = new HashMap<>();
                mapParam.put("token_chat", customizacaoCliente.getMosiaToken());
                mapParam.put("caller_key", caller_key);

                new RequestHelper(context).post("Logout_Mosia", mosiaApiLogout, mapParam);
            }
            return true;
        } catch (Exception e) {
            LogHelper.log(e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // When the task was cancelled nothing here runs, so the loading dialog stays attached.
        if (!this.isCancelled()) {
            Fragment dialog = fm.findFragmentByTag("DialogCarregando");
            if (dialog != null) {
                fm.beginTransaction().remove(dialog).commitAllowingStateLoss();
            }
            if (!success) {
                // A false result shows a generic error dialog; the local data may already be
                // partly erased at that point.
                AlertDialogFragment dga = AlertDialogFragment.newInstance(R.string.informacao, R.string.erro_na_busca);
                fm.beginTransaction().add(dga, "AlertDialogFragment").commitAllowingStateLoss();
            } else {
                Toast.makeText(context, R.string.logoff_realizado_com_sucesso, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
