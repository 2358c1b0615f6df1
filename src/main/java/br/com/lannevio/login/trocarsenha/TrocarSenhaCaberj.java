/*
 * Builds a three-field change-password form in code and runs the change as a ProcessoLogin
 * subclass. A click validates the fields. ProcessoTrocaSenha then reads the form and the session
 * user on the UI thread, posts the current password, the new password and the matricula in the
 * background, and parses the reply with the login types. On a positive reply the stored session
 * tables are cleared and rewritten from the parsed login before the dashboard opens. Subclasses
 * change only how the matricula is derived from the user.
 */
package br.com.lannevio.login.trocarsenha;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.lannevio.ActivityExtended;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.androidlib.widget.DialogCarregando;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.dashboard.DashboardActivity;
import br.com.lannevio.login.LoginParsedTO;
import br.com.lannevio.login.ProcessoLogin;
import br.com.lannevio.login.recuperarsenha.RecuperaSenhaOperadora;
import br.com.lannevio.persistencia.dao.CarteirinhaLayoutDAO;
import br.com.lannevio.persistencia.dao.ContratoDAO;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.persistencia.dao.UsuarioAcessoDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.AlertaTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;

import com.bradebex.cassi.R;
import com.fasterxml.jackson.databind.JavaType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Troca de senha padrao (Caberj e operadoras sem tela propria): senha atual, nova e confirmacao,
 * enviadas a login + "trocarSenha". Com sucesso grava de novo o login e abre o dashboard (com a
 * funcionalidade de destino, quando houver).
 */
public class TrocarSenhaCaberj implements RecuperaSenhaOperadora {

    /**
     * Shared with ProcessoTrocaSenha: activity supplies the fragment manager, loginParsedTO is the
     * login just received and may be null, and redirect is the feature handed to the dashboard
     * after success.
     */
    protected final ActivityExtended activity;
    protected final CustomizacaoCliente customizacaoCliente;
    protected final LoginParsedTO loginParsedTO;
    protected final FuncionalidadeTP redirect;

    private EditText campoSenhaAtual;
    private EditText campoSenhaNova;
    private EditText campoSenhaConfirmacao;
    /**
     * Last task started by the button, kept so onDestroy can cancel it.
     */
    private ProcessoTrocaSenha processo;

    public TrocarSenhaCaberj(ActivityExtended activity, CustomizacaoCliente customizacaoCliente, LoginParsedTO loginParsedTO, FuncionalidadeTP redirect) {
        this.activity = activity;
        this.customizacaoCliente = customizacaoCliente;
        this.loginParsedTO = loginParsedTO;
        this.redirect = redirect;
    }

    @Override
    public View onCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16dp converted to pixels and rounded; at density 2.0 the padding is 32 px on each side.
        int margem = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(margem, margem, margem, margem);

        campoSenhaAtual = criaCampoSenha(layout, R.string.troca_senha_atual);
        campoSenhaNova = criaCampoSenha(layout, R.string.troca_senha_nova);
        campoSenhaConfirmacao = criaCampoSenha(layout, R.string.troca_senha_confirmacao);

        Button button = new Button(activity);
        button.setText(R.string.troca_senha_botao);
        layout.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: first any empty or whitespace-only field, then an exact
                // comparison of the new password with the confirmation, then connectivity. A task
                // starts only when all three pass.
                if (isBlank(campoSenhaAtual) || isBlank(campoSenhaNova) || isBlank(campoSenhaConfirmacao)) {
                    AlertAndroid.showConfirmDialog(activity, R.string.troca_senha_preencha_campos);
                } else if (!campoSenhaNova.getText().toString().equals(campoSenhaConfirmacao.getText().toString())) {
                    AlertAndroid.showConfirmDialog(activity, R.string.troca_senha_nao_confere);
                } else if (FragmentExtended.isOnlineWithPopup(activity, activity.getSupportFragmentManager())) {
                    // A fresh task is created on each click, since an AsyncTask instance can be
                    // executed only once.
                    processo = new ProcessoTrocaSenha();
                    AsynctaskHelper.executeAsyncTask(processo, new UsuarioTO[]{});
                }
            }
        });

        return layout;
    }

    private EditText criaCampoSenha(LinearLayout layout, int hint) {
        EditText campo = new EditText(activity);
        campo.setHint(hint);
        // Text class combined with the password variation masks the typed characters.
        campo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(campo, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return campo;
    }

    private static boolean isBlank(EditText campo) {
        // A field holding only spaces, such as "   ", counts as blank, yet the values sent later
        // are not trimmed.
        return campo.getText() == null || campo.getText().toString().trim().isEmpty();
    }

    @Override
    public void onDestroy() {
        if (processo != null) {
            processo.cancel(true);
        }
    }

    /**
     * Usuario da sessao: o do login recebido ou, sem ele, o gravado.
     */
    protected UsuarioTO getUsuario() {
        // The user from the login passed in wins. With no such login, or one without a logged
        // user, the user persisted through UsuarioDAO is read, which may be null.
        if (loginParsedTO != null && loginParsedTO.getUsuarioLogado() != null) {
            return loginParsedTO.getUsuarioLogado();
        }
        return new UsuarioDAO(activity).findUsuario();
    }

    /**
     * Identificacao enviada como "matricula": o login do usuario.
     */
    protected String getMatricula(UsuarioTO usuarioTO) {
        // Hook for subclasses; by default the same value as the login is sent.
        return usuarioTO.getLogin();
    }

    /**
     * Reusa o parse do login (ProcessoLogin) para regravar a sessao com a resposta da troca.
     */
    class ProcessoTrocaSenha extends ProcessoLogin {

        /**
         * Also passed as the request tag to RequestHelper.post.
         */
        private static final String TAG = "ProcessoTrocaSenha";

        private String senhaAtual;
        private String senhaNova;
        private String login;
        private String matricula;

        ProcessoTrocaSenha() {
            super(activity, activity.getSupportFragmentManager(), redirect);
        }

        @Override
        protected void onPreExecute() {
            // Shown under the tag "DialogCarregando" so that onPostExecute can find it and remove
            // it.
            new DialogCarregando().show(fm, "DialogCarregando");

            // The fields and the session user are read here on the UI thread, because
            // doInBackground must not touch the views. With no user, login stays null.
            senhaAtual = campoSenhaAtual.getText().toString();
            senhaNova = campoSenhaNova.getText().toString();
            UsuarioTO usuarioTO = getUsuario();
            if (usuarioTO != null) {
                login = usuarioTO.getLogin();
                matricula = getMatricula(usuarioTO);
            }
        }

        @Override
        protected Boolean doInBackground(UsuarioTO... params) {
            // No session user: report failure without calling the service, which leads to the
            // generic failure dialog.
            if (login == null) {
                return false;
            }
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activityExtended);

                Map<String, String> parametros = new HashMap<>();
                parametros.put("senhaatual", senhaAtual);
                parametros.put("novasenha", senhaNova);
                parametros.put("matricula", matricula);
                // The stored "pref_reg_id" value is sent as "token" only when it is present.
                String token = sharedPreferences.getString("pref_reg_id", null);
                if (token != null) {
                    parametros.put("token", token);
                }

                RequestHelper requestHelper = new RequestHelper(activityExtended);
                requestHelper.setLogParams(false);
                String json = requestHelper.post(TAG, customizacaoCliente.getUrlBaseLogin() + "trocarSenha", parametros);

                // Stored in the inherited retorno field as a RetornoListaComCriticaGenericWS of
                // ProcessoLogin.RetornoLoginTO with AlertaTO criticisms; onPostExecute checks its
                // status later.
                JavaType type = ProcessoConfiguracao.mapper.getTypeFactory().constructParametricType(
                        RetornoListaComCriticaGenericWS.class, ProcessoLogin.RetornoLoginTO.class, AlertaTO.class);
                retorno = ProcessoConfiguracao.mapper.readValue(json, type);

                if (retorno.getStatus()) {
                    // This assigns the loginParsedTO inherited from ProcessoLogin, not the final
                    // field of TrocarSenhaCaberj, and that inherited value is what onPostExecute
                    // persists.
                    loginParsedTO = parseLogin(login);
                    getLayoutCarteirinha();
                }
                // True means the call and the parse completed, even when the status is negative;
                // false means there was no user or an exception occurred. For example, a reply
                // with status false and two criticisms returns true, and onPostExecute then shows
                // those two criticisms.
                return true;
            } catch (Exception e) {
                LogHelper.log(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean sucesso) {
            // A task cancelled by onDestroy leaves the screen untouched.
            if (isCancelled()) {
                return;
            }

            // Removed with state loss allowed, because the result may arrive after the activity
            // has saved its state.
            Fragment dialogCarregando = fm.findFragmentByTag("DialogCarregando");
            if (dialogCarregando != null) {
                fm.beginTransaction().remove(dialogCarregando).commitAllowingStateLoss();
            }

            if (!sucesso) {
                AlertDialogFragment alertFragment = AlertDialogFragment.newInstance(R.string.troca_senha_titulo, R.string.troca_senha_falha);
                fm.beginTransaction().add(alertFragment, "AlertDialogFragment").commitAllowingStateLoss();

            } else if (!retorno.getStatus()) {
                // The service answered with a negative status, so its criticisms are shown; a null
                // list is replaced by an empty one.
                AlertAndroid.showCriticaDialog(activityExtended, retorno.getCriticaList() != null ? retorno.getCriticaList() : Collections.<AlertaTO>emptyList());

            } else {
                Toast.makeText(activityExtended, R.string.troca_senha_sucesso, Toast.LENGTH_SHORT).show();

                // Troca a sessao gravada pela retornada com a nova senha.
                new UsuarioDAO(activityExtended).removeAll();
                new UsuarioAcessoDAO(activityExtended).removeAll();
                new GrupoFamiliaDAO(activityExtended).removeAll();
                new CarteirinhaLayoutDAO(activityExtended).removeAll();
                new ContratoDAO(activityExtended).removeAll();
                // Runs only after the five removeAll calls, so the login parsed from the change
                // reply is written to emptied tables.
                new UsuarioDAO(activityExtended).persisteLogin(loginParsedTO);

                Intent intent = new Intent(activityExtended, DashboardActivity.class);
                // If a dashboard is already in the task, the activities above it are closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The feature to open after the change travels as an OpenFuncionalidade under
                // PARAM_OPEN; without a redirect the dashboard opens plainly.
                if (redirect != null) {
                    intent.putExtra(OpenFuncionalidade.PARAM_OPEN, new OpenFuncionalidade(redirect));
                }
                activityExtended.startActivity(intent);
                activityExtended.finish();
            }
        }
    }
}
