/*
 * Revalidates the stored login in the background, reusing the fields and helpers of ProcessoLogin.
 * With no stored user it fails; when offline it succeeds without contacting the server; otherwise
 * it may check LGPD terms acceptance, skips the server when the login was already validated today
 * within the configured period and no forced relogin is due, and else posts the stored
 * credentials, replaces the local tables with the new response and broadcasts the re-login action.
 * A rejected or userless response runs a silent full logout. onPostExecute then redirects,
 * possibly opening the LGPD screen, or shows a server error or navigates to the login fragment.
 */
package br.com.lannevio.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.lgpd.LgpdActivity;
import br.com.lannevio.lgpd.LgpdUtils;
import br.com.lannevio.persistencia.dao.CarteirinhaLayoutDAO;
import br.com.lannevio.persistencia.dao.ContratoDAO;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.persistencia.dao.UsuarioAcessoDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.AlertaTO;
import br.com.lannevio.to.CriticaMensageriaTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LgpdPrefs;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.LoginPrefs;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;
import br.com.lannevio.util.RetornoSemListaGenericWS;

import com.fasterxml.jackson.databind.JavaType;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bradebex.cassi.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessoVerificaLogin extends ProcessoLogin {
    private static final String TAG = "ProcessoVerificaLogin";
    /**
     * When true, the "already validated today" shortcut is bypassed and the server is always
     * called.
     */
    private boolean force = false;
    /**
     * Starts true so a failed or skipped terms check never opens the LGPD screen; only a server
     * answer of not accepted sets it false.
     */
    private boolean novosTermosDeUsoAceito = true;

    public ProcessoVerificaLogin(Activity context, FragmentManager fm, View v, FuncionalidadeTP destino) {
        super(context, fm, v, destino);
    }

    public ProcessoVerificaLogin(Activity context, FragmentManager fm, View v, FuncionalidadeTP destino, boolean force) {
        super(context, fm, v, destino);
        this.force = force;
    }

    public ProcessoVerificaLogin(Activity activity, FragmentManager fm, FuncionalidadeTP destino) {
        super(activity, fm, destino);
    }

    public ProcessoVerificaLogin(Activity activity, FragmentManager fm, FuncionalidadeTP destino, boolean force) {
        super(activity, fm, destino);
        this.force = force;
    }

    @Override
    protected Boolean doInBackground(UsuarioTO... params) {
        UsuarioDAO usuarioDAO = new UsuarioDAO(activityExtended);
        UsuarioTO usuario = usuarioDAO.findUsuario();
        if (usuario == null) {
            LogHelper.log(TAG, "Usuário não logado");
            return false;
        }

        // Offline counts as success, so the user keeps using the cached login until a later online
        // check.
        if (!FragmentExtended.isOnline(activityExtended)) {
            LogHelper.log(TAG, "Usuário offline");
            return true;
        }

        try {
            // Runs before the relogin shortcut, so the terms flag is refreshed even when the login
            // itself is not revalidated.
            if (customizacaoCliente.getUtilizaLanneVioLgpd()) {
                getVerificaTermoAceito();
            }
        } catch (Exception e) {
            LogHelper.log(e);
        }

        // All four conditions must hold to skip the server; isToRelogin is evaluated first and may
        // record a relogin timestamp as a side effect.
        if (!isToRelogin()
                && !force
                && usuario.getDtUltimaValidacao() != null
                && DateUtils.isToday(usuario.getDtUltimaValidacao().getTime())
                && reloginPorPeriodo()) {

            LogHelper.log(TAG, "Já validado hoje");
            return true;
        }

        try {
            //dispara o processo de re-autenticação e armazenamento das respostas
            final SharedPreferences prefs = PreferenceManager.
                    getDefaultSharedPreferences(activityExtended);

            String regId = prefs.getString("pref_reg_id", null);
            String idOperadora = customizacaoCliente.getIdOperadora();

            JavaType type = ProcessoConfiguracao.mapper.getTypeFactory().constructParametricType(
                    RetornoListaComCriticaGenericWS.class, ProcessoLogin.RetornoLoginTO.class, AlertaTO.class);

            Map<String, String> mapParam = new HashMap<>();
            mapParam.put("LG_TYPE", "5");
            mapParam.put("LG_USR", usuario.getLogin());
            mapParam.put("LG_PSW", usuario.getSenha());

            FirebaseCrashlytics.getInstance().setCustomKey("userlogged", usuario.getLogin());
            mapParam.put("LG_TOKEN", regId);
            mapParam.put("MSHASH", customizacaoCliente.getMsHash());
            mapParam.put("id_operadora", idOperadora);
            mapParam.put("plataforma", "1");
            mapParam.put("plataforma_versao", String.valueOf(Build.VERSION.SDK_INT));
            int deviceTipo = activityExtended.getResources().getInteger(R.integer.device_tipo);
            mapParam.put("device_tipo", String.valueOf(deviceTipo));

            String url = customizacaoCliente.getUrlBaseLogin() + "acesso";

            String content = new RequestHelper(activityExtended).post(TAG, url, mapParam);

            retorno = ProcessoConfiguracao.mapper.readValue(content, type);

            // Checked before the tables are cleared, so a 503 answer keeps the cached login data
            // intact.
            if (isServiceUnavailable(retorno)) {
                LogHelper.log(TAG, "Serviço não disponível");
                return false;
            }

            // The local data is wiped before the status is examined, so both the rejected path and
            // the success path start from empty tables.
            usuarioDAO.removeAll();
            new GrupoFamiliaDAO(activityExtended).removeAll();
            new UsuarioAcessoDAO(activityExtended).removeAll();
            new ContratoDAO(activityExtended).removeAll();
            new CarteirinhaLayoutDAO(activityExtended).removeAll();
            // commit writes synchronously here, unlike the apply used in ProcessoLogout.
            PreferenceManager.getDefaultSharedPreferences(activityExtended).edit().remove("Agente").commit();

            if (!retorno.getStatus()) {
                executaLogoutCompleto(activityExtended);
                return false;
            }

            loginParsedTO = parseLogin(usuario.getLogin());

            // retorno.getStatus() is always true at this point; this branch covers an accepted
            // response whose parse yields no logged user.
            if (retorno.getStatus() && loginParsedTO.getUsuarioLogado() == null) {
                executaLogoutCompleto(activityExtended);
                return false;
            }

            getLayoutCarteirinha();

            usuarioDAO.persisteLogin(loginParsedTO);

            // Sent only after persisteLogin, so receivers of the re-login action read the fresh
            // data.
            LocalBroadcastManager.getInstance(activityExtended).sendBroadcast(new Intent(Actions.getReLoginAction()));

            return true;
        } catch (Exception ex) {
            LogHelper.log(ex);
            return false;
        }
    }

    /**
     * Although declared to throw IOException, every exception is caught and logged inside, leaving
     * novosTermosDeUsoAceito unchanged.
     */
    private void getVerificaTermoAceito() throws IOException {
        Map<String, String> map = new HashMap<>();

        String url = customizacaoCliente.getUrlLanneVioLgpd() + "getVerificaAceite";
        map.put("id_plataforma", "1");

        try {
            // the splash revalidates without a view: the activity is the context on every path
            Context context = activityExtended;
            long dataAceiteVerificado = LgpdPrefs.getDataAceiteTermosVerificado(context);
            boolean invocarServidor = true;

            // The cached answer is used only when the last answer was accepted, no new terms fetch
            // is required, a check date is recorded and falls today, and the period rule allows
            // it.
            if (LgpdPrefs.getUltimoTermosUsoAceito(context)
                    && !LgpdUtils.isToGetTermosDeUso(context)
                    && dataAceiteVerificado != 0
                    && DateUtils.isToday(dataAceiteVerificado)
                    && LgpdUtils.getTermosDeUsoPorPeriodo(context)) {

                invocarServidor = false;
                novosTermosDeUsoAceito = true;
                Log.d("RETORNA_TERMO_CACHE", "Utilizar Cache");
            }

            if (invocarServidor) {
                String json = new RequestHelper(activityExtended).get(TAG, url, map);
                JavaType type = ProcessoConfiguracao.mapper.getTypeFactory().constructParametricType(RetornoSemListaGenericWS.class, AceitoTermosUsoTO.class, CriticaMensageriaTO.class);

                RetornoSemListaGenericWS<AceitoTermosUsoTO, CriticaMensageriaTO> retorno = ProcessoConfiguracao.mapper.readValue(json, type);
                if (retorno.getStatus()) {
                    AceitoTermosUsoTO data = retorno.getData();
                    // The check date is stored only on acceptance, so a not-accepted answer makes
                    // the next run ask the server again.
                    if (data.isAceito()) {
                        LgpdPrefs.setDataAceiteTermosVerificado(context);
                    }
                    LgpdPrefs.setUltimoTermosUsoAceito(activityExtended, data.isAceito(), data.getDataAceite());
                    novosTermosDeUsoAceito = data.isAceito();
                }
            }
        } catch (Exception ex) {
            LogHelper.log(ex);
        }
    }

    /**
     * Returns true when the last login timestamp is younger than the relogin period in seconds:
     * minutes configuration wins, then hours, else 86400. Example: minutes "30" gives 1800; a
     * login 1000 seconds ago returns true, one 2000 seconds ago returns false.
     */
    private boolean reloginPorPeriodo() {
        CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(activityExtended);
        try {
            String realizarReloginCada = customizacaoCliente.getRealizarReloginCada();
            String realizarReloginCadaMinutos = customizacaoCliente.getRealizarReloginCadaMinutos();

            long periodoRelogin = 86400;
            if (!realizarReloginCadaMinutos.equals("")) {
                periodoRelogin = Long.parseLong(realizarReloginCadaMinutos) * 60;
            } else if (!realizarReloginCada.equals("")) {
                periodoRelogin = Long.parseLong(realizarReloginCada) * 3600;
            }

            long agora = (System.currentTimeMillis() / 1000);

            String prefTimestampHoraLogin = LoginPrefs.getPrefTimestampHoraLogin(activityExtended);
            long tempoDiferenca = agora - Long.parseLong(prefTimestampHoraLogin);

            return tempoDiferenca < periodoRelogin;
        } catch (Exception e) {
            LogHelper.log(e);
            return false;
        }
    }

    /**
     * Forces a single relogin once the current time in seconds reaches the configured minimum.
     * Example: minimum 1000, stored 900, now 1200 stores 1200 and returns true; the next call sees
     * 1200 >= 1000 and returns false.
     */
    private boolean isToRelogin() {

        CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(activityExtended);
        String dataMinimaRelogin = customizacaoCliente.getDataMinimaReloginObrigatorio();
        long agora = (System.currentTimeMillis() / 1000);
        if (dataMinimaRelogin != null && !dataMinimaRelogin.isEmpty()) {
            try {
                String prefTimestampRelogin = LoginPrefs.getPrefTimestampRelogin(activityExtended);

                boolean hasRelogin = false;
                if (prefTimestampRelogin != null) {
                    if (Long.parseLong(prefTimestampRelogin) >= Long.parseLong(dataMinimaRelogin)) {
                        hasRelogin = true;
                    }
                }

                // Storing the current time marks the forced relogin as done, so it fires only once
                // per configured minimum.
                if (!hasRelogin && agora >= Long.parseLong(dataMinimaRelogin)) {
                    LoginPrefs.setPrefTimestampRelogin(activityExtended, String.valueOf(agora));
                    return true;
                }
            } catch (Exception e) {
                LogHelper.log(e);
            }
        }
        return false;
    }

    /**
     * Only the first critica entry is inspected; a code of "503" marks the service as unavailable.
     */
    private boolean isServiceUnavailable(RetornoListaComCriticaGenericWS<ProcessoLogin.RetornoLoginTO, AlertaTO> retornoTO) {
        if (retornoTO == null) {
            return false;
        }

        List<AlertaTO> criticaList = retornoTO.getCriticaList();
        if (criticaList == null || criticaList.isEmpty()) {
            return false;
        }

        AlertaTO alertaTO = criticaList.get(0);
        String codigo = alertaTO.getCodigo();

        return codigo.equals("503");
    }

    private void executaLogoutCompleto(Activity context) {
        // Runs on the thread pool so the cleanup can proceed in parallel; the empty array matches
        // the unused params of ProcessoLogout.
        new ProcessoLogoutSilencioso(fm, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UsuarioTO[]{});
    }

    /**
     * Keeps the background cleanup of ProcessoLogout but replaces both UI hooks with no-ops, so a
     * logout triggered by revalidation shows neither the loading dialog nor the toast.
     */
    class ProcessoLogoutSilencioso extends ProcessoLogout {

        public ProcessoLogoutSilencioso(FragmentManager fm, Context context) {
            super(fm, context);
        }

        @Override
        protected void onPreExecute() {
            // não exibe o popup de `carregando`
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // não exibe o popup de `logout`
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (this.isCancelled()) {
            return;
        }

        Fragment dialog = fm.findFragmentByTag("DialogCarregando");
        if (dialog != null) {
            fm.beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
        if (success) {
            redireciona();
            // The LGPD screen opens after the redirect, only when the server answered that the
            // terms are not accepted.
            if (customizacaoCliente.getUtilizaLanneVioLgpd() && !novosTermosDeUsoAceito) {
                LgpdActivity.open(activityExtended);
            }
        } else {
            // An accepted status with a failure means the later local processing failed, so an
            // access error is shown; otherwise, including when there is no stored user or no
            // response, the login screen opens with the requested feature as the redirect target.
            if (retorno != null && retorno.getStatus()) {
                AlertDialogFragment dga = AlertDialogFragment.newInstance(R.string.informacao, R.string.falha_acesso_servidor);
                fm.beginTransaction().add(dga, "AlertDialogFragment").commitAllowingStateLoss();
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("login.redirect", funcionalidadeTP);
                // The activity's graph: the view that started the check may have left the screen
                // (the dashboard opens the feature while the check runs), or be null
                NavController navController = Navigation.findNavController(activityExtended, R.id.layoutFrag);
                navController.navigate(R.id.login_fragment, bundle);
            }
        }
    }
}
