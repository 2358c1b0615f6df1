/*
 * Lets a logged-in member change their password. The login value comes from the stored login JSON
 * of the logged-in family group. On every edit, the new password is checked against the rules in
 * ValidacaoSenha: each rule label is updated, and the button is enabled only when all rules pass
 * and all three fields are filled. A click checks that the new password and its confirmation match
 * and that the device is online, then runs ProcessoTrocaSenha. That task copies the field values
 * on the UI thread, posts them to the login service in the background, and on success wipes the
 * stored member data, saves the newly parsed login and leaves the screen.
 */
package br.com.lannevio.cassi.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.FieldHelper;
import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.androidlib.widget.DialogCarregando;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.consulta.CriticaFrag;
import br.com.lannevio.dashboard.DashboardActivity;
import br.com.lannevio.login.LoginTO;
import br.com.lannevio.login.ProcessoLogin;
import br.com.lannevio.login.recuperarsenha.RecuperarSenhaActivity;
import br.com.lannevio.login.trocarsenha.TrocarSenhaActivity;
import br.com.lannevio.persistencia.dao.CarteirinhaLayoutDAO;
import br.com.lannevio.persistencia.dao.ContratoDAO;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.persistencia.dao.UsuarioAcessoDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.AlertaTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradebex.cassi.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TrocarSenhaCassi extends FragmentExtended {

    /**
     * All three fields are looked up in onCreateView before the text watcher is registered and
     * before the first updateButton call, which both read them.
     */
    private EditText campoSenhaAtual, campoSenhaNova, campoSenhaConfirmacao;
    /**
     * Stays null if the stored login JSON cannot be parsed. The login value it holds is read by
     * the forgot-password link and by the task's onPreExecute.
     */
    private LoginTO loginTO;
    /**
     * Kept so onDestroy can cancel the running task. Each valid click replaces it with a new task.
     */
    private ProcessoTrocaSenha processo;
    private View viewPrincipal;
    private Button button;
    private CustomizacaoCliente customizacaoCliente;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created first because the forgot-password block and setActionbar both read it.
        customizacaoCliente = new CustomizacaoCliente(getActivity());
        AnalyticsHelper analyticsHelper = new AnalyticsHelper(getActivity());
        analyticsHelper.trackScreen(R.string.trocar_senha);

        viewPrincipal = inflater.inflate(R.layout.ly_trocar_senha_cassi, null);

        button = viewPrincipal.findViewById(R.id.button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: any blank field, then confirmation mismatch, then
                // connectivity. Only when all pass is a task started.
                if (FieldHelper.isBlank(campoSenhaAtual)
                        || FieldHelper.isBlank(campoSenhaNova)
                        || FieldHelper.isBlank(campoSenhaConfirmacao)) {

                    AlertAndroid.showConfirmDialog(getContext(), R.string.preencha_todos_os_campos);

                } else if (!campoSenhaNova.getText().toString().equals(campoSenhaConfirmacao.getText().toString())) {
                    AlertAndroid.showConfirmDialog(getContext(), R.string.senha_nao_confere);
                } else {

                    if (isOnlineWithPopup(getContext(), getFragmentManager())) {
                        processo = new ProcessoTrocaSenha();
                        // The empty array is never read, because doInBackground takes everything
                        // from fields copied in onPreExecute.
                        AsynctaskHelper.executeAsyncTask(processo, new UsuarioTO[]{});
                    }
                }
            }
        });

        campoSenhaAtual  = viewPrincipal.findViewById(R.id.edittext_senha_atual);
        campoSenhaNova  = viewPrincipal.findViewById(R.id.edittext_senha);
        campoSenhaConfirmacao  = viewPrincipal.findViewById(R.id.edittext_senha_confirma);
        // The stored row for the logged-in group carries the JSON returned at login. loginTO is
        // parsed from it.
        GrupoFamiliaTO grupoFamiliaTO = new GrupoFamiliaDAO(getActivity()).findLogado();

        try {
            loginTO = ProcessoConfiguracao.mapper.readValue(grupoFamiliaTO.getJsonRetornoLogin(), LoginTO.class);
        } catch (IOException e) {
            LogHelper.log(e);
        }

        /*Caso a customização exija, permite esquecer a senha*/
        if (customizacaoCliente.getUtilizaRecuparacaoSenhaAsBoolean()){
            // This link is shown and wired only when the customization enables password recovery.
            TextView textoEsqueci = viewPrincipal.findViewById(R.id.textview_senha);
            textoEsqueci.setText(customizacaoCliente.getLabelEsqueciSenha());

            if(customizacaoCliente.getFontColorTheme() != null){
                textoEsqueci.setTextColor(customizacaoCliente.getFontColorTheme());
            }
            textoEsqueci.setVisibility(View.VISIBLE);
            textoEsqueci.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), RecuperarSenhaActivity.class);
                    // The recovery screen receives the login value under the "paramMatricula"
                    // extra.
                    intent.putExtra("paramMatricula",loginTO.getLOGIN());
                    getActivity().startActivity(intent);

                }
            });
        }

        /*Adicionamos aqui um TextWatcher nos EditText de senha para atualizar o botão a cada alteração*/
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // por enquanto não utilizado
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // por enquanto não utilizado
            }

            @Override
            public void afterTextChanged(Editable sequence) {
                // Any edit in any of the three fields re-evaluates the rules and the button.
                updateButton();
            }
        };

        campoSenhaAtual.addTextChangedListener(textWatcher);
        campoSenhaNova.addTextChangedListener(textWatcher);
        campoSenhaConfirmacao.addTextChangedListener(textWatcher);

        // Initial call so the rule labels and the button state are right before the user types
        // anything.
        updateButton();

        /*Adicionamos o textview que mostra as warnings sobre as senhas*/
        TextView tw = viewPrincipal.findViewById(R.id.textview_senha_warning);
        // The warning string is parsed as HTML so its markup is rendered instead of shown as text.
        tw.setText(Html.fromHtml(getString(R.string.nova_senha_warning)));

        setActionbar();
        setHasOptionsMenu(true);
        return viewPrincipal;
    }

    private void setActionbar(){
        ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionbar != null) {

            actionbar.setCustomView(R.layout.ly_dash_actionbar);
            actionbar.setTitle(customizacaoCliente.getTituloTrocarSenha());
            actionbar.setDisplayShowTitleEnabled(true);
            actionbar.setDisplayShowCustomEnabled(false);
            actionbar.setDisplayHomeAsUpEnabled(true);
            // The custom view is set but display of custom views is turned off, so the bar shows
            // the customized title with the arrow as the Up indicator.
            actionbar.setHomeAsUpIndicator(R.drawable.ic_arrow);
            actionbar.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // The Up arrow goes back like the back key: it pops this destination in the
                // dashboard's graph and closes TrocarSenhaActivity, which has no graph.
                getActivity().onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Walks every rule, paints its label, and returns true only if all rules match. For example,
     * "abcdefg1" passes NUMERO and TAMANHO but fails MAIUSCULA, so that label gets a bullet in the
     * secondary color and the result is false.
     */
    private boolean validarSenha() {
        String senha = campoSenhaNova.getText().toString();
        boolean validacaoOk = true;

        for (ValidacaoSenha entry : ValidacaoSenha.values()) {
            TextView tv = viewPrincipal.findViewById(entry.getResLabel());

            int cor;
            String text;
            // String.matches must cover the whole string, which is why the letter and digit rules
            // are wrapped in ".*". Because "." does not match line terminators, a password
            // containing one fails these checks.
            if (senha.matches(entry.getRegex())) {
                cor = getResources().getColor(R.color.senha_ok);
                text = "\u2714" + " " + getString(entry.getResText());
            } else {
                cor = getResources().getColor(R.color.secundary_text);
                text = "\u25CF" + " " + getString(entry.getResText());
                validacaoOk = false;
            }

            tv.setTextColor(cor);
            tv.setText(text);
        }

        return validacaoOk;
    }

    private void updateButton() {
        // &= is used rather than &&, so validarSenha always runs and the rule labels refresh even
        // when the current-password field is blank.
        boolean enabled = !FieldHelper.isBlank(campoSenhaAtual);

        enabled &= validarSenha();
        enabled &= !FieldHelper.isBlank(campoSenhaNova);
        enabled &= !FieldHelper.isBlank(campoSenhaConfirmacao);


        button.setEnabled(enabled);
        // A disabled button is also dimmed to 40% opacity.
        FieldHelper.setAlpha(button, enabled ? 1.0f : 0.4f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (processo != null) {
            // Cancelling makes onPostExecute return at once, so no dialog or navigation runs for a
            // destroyed fragment.
            processo.cancel(true);
        }
    }

    /**
     * Enum que guarda os possíveis valores para realização das validações de senha.
     */
    public enum ValidacaoSenha {
        MAIUSCULA (".*([A-Z]+).*", R.id.textview_senha_1, R.string.regra_senha_1), //Pelo menos 1 letra maiúscula
        NUMERO(".*([0-9]+).*", R.id.textview_senha_4, R.string.regra_senha_4),  //Contém números
        /**
         * The concatenation builds ".{8,16}", so with a whole-string match the length must be 8 to
         * 16 characters.
         */
        TAMANHO ( ".{8," + 16 + "}", R.id.textview_senha_5, R.string.regra_senha_5 ); //Entre 8 e 16 caracteres

        /*regex, label e texto de cada regra*/
        private final String regex;
        private final int resLabel;
        private final int resText;

        ValidacaoSenha(String regex, int resLabel, int resText ) {
            this.regex = regex;
            this.resLabel = resLabel;
            this.resText = resText;
        }

        public String getRegex() {
            return regex;
        }

        public int getResLabel() {
            return resLabel;
        }

        public int getResText() {
            return resText;
        }
    }

    /**
     * Inner, non-static task, so it reaches the fragment's fields. It fills the inherited retorno
     * and loginParsedTO and calls the inherited parseLogin and getLayoutCarteirinha.
     */
    class ProcessoTrocaSenha extends ProcessoLogin {

        private static final String TAG = "ProcTrocarSenhaCassi";
        private String senhaAtual;
        private String senhaNova;
        private String matricula;

        private ObjectMapper mapper = ProcessoConfiguracao.mapper;
        /**
         * These fields are set when the task is constructed on the UI thread, so the fragment must
         * still be attached to its activity at that point.
         */
        protected FragmentManager fm = TrocarSenhaCassi.this.getActivity().getSupportFragmentManager();
        private final Context context = TrocarSenhaCassi.this.getActivity();
        protected CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(context);

        public ProcessoTrocaSenha() {
            super(TrocarSenhaCassi.this.getActivity(), TrocarSenhaCassi.this.getActivity().getSupportFragmentManager(), null);
        }

        @Override
        protected void onPreExecute() {

            DialogCarregando dialogSpinner = new DialogCarregando();
            // The tag must match the one onPostExecute looks up to dismiss the spinner.
            dialogSpinner.show(fm, "DialogCarregando");
            // Values are copied here on the UI thread because doInBackground runs off it and does
            // not touch the views.
            senhaAtual = TrocarSenhaCassi.this.campoSenhaAtual.getText().toString();
            senhaNova = TrocarSenhaCassi.this.campoSenhaNova.getText().toString();
            matricula = TrocarSenhaCassi.this.loginTO.getLOGIN();
        }

        @Override
        protected Boolean doInBackground(UsuarioTO... params) {
            String json = null;

            try {
                // Going offline between the click and this check falls through to false, which
                // shows the generic server-failure alert.
                if (FragmentExtended.isOnline(TrocarSenhaCassi.this.getContext())) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

                    Map<String, String> listParams = new HashMap<>();

                    listParams.put("senhaatual", senhaAtual);
                    listParams.put("novasenha", senhaNova);
                    listParams.put("matricula", matricula);

                    // The stored "pref_reg_id" token is sent only when one exists.
                    String token = sharedPreferences.getString("pref_reg_id", null);

                    if (token != null) {
                        listParams.put("token", token);
                    }

                    String url =  customizacaoCliente.getUrlBaseLogin() +  "trocarSenha";
                    RequestHelper requestHelper = new RequestHelper(TrocarSenhaCassi.this.getActivity());
                    json = requestHelper.post(TAG, url , listParams);
                    // The reply is read as RetornoListaComCriticaGenericWS parameterized with
                    // RetornoLoginTO and AlertaTO.
                    JavaType type = mapper.getTypeFactory().constructParametricType(RetornoListaComCriticaGenericWS.class, ProcessoLogin.RetornoLoginTO.class, AlertaTO.class);
                    retorno = (RetornoListaComCriticaGenericWS) mapper.readValue(json, type);

                    // Both calls run before true is returned, so an exception from either turns
                    // the whole attempt into a failure.
                    loginParsedTO = parseLogin(TrocarSenhaCassi.this.loginTO.getLOGIN());
                    getLayoutCarteirinha();
                    return true;
                }
            } catch (Exception e) {
                // On any exception the raw reply, if one arrived, is logged at debug level before
                // returning false.
                if (json != null) {
                    Log.d(TAG, json);
                }
                LogHelper.log(e);
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            if (isCancelled()) return;

            Fragment dialogCarregando = fm.findFragmentByTag("DialogCarregando");

            if (dialogCarregando != null) {
                // commitAllowingStateLoss lets the spinner be removed even after the activity has
                // saved its state.
                fm.beginTransaction().remove(dialogCarregando).commitAllowingStateLoss();
            }

            // false means no usable reply. true with a negative retorno status means the server
            // rejected the change, and its critique list is shown instead.
            if (!status) {
                AlertDialogFragment alertFragment = AlertDialogFragment.newInstance(R.string.informacao, R.string.falha_acesso_servidor);
                fm.beginTransaction().add(alertFragment, "AlertDialogFragment").commitAllowingStateLoss();

            } else {

                if (!retorno.getStatus()) {
                    CriticaFrag dialogFragment = new CriticaFrag();
                    Bundle bundle = new Bundle();
                    // The list is copied into an ArrayList so the bundle gets a Serializable
                    // value. A null list becomes an empty one.
                    bundle.putSerializable("criticaTOList", new ArrayList<>(retorno.getCriticaList() != null ? retorno.getCriticaList() : Collections.emptyList()));
                    dialogFragment.setArguments(bundle);
                    fm.beginTransaction().add(dialogFragment, null).commitAllowingStateLoss();
                } else {
                    Toast.makeText(TrocarSenhaCassi.this.getActivity(), R.string.senha_alterada_com_sucesso, Toast.LENGTH_SHORT).show();

                    //Removendo todos os dados do DB do cliente logado
                    new UsuarioDAO(context).removeAll();
                    // The member's stored tables are cleared before the new login is persisted
                    // below, so the fresh login is not wiped.
                    new UsuarioAcessoDAO(context).removeAll();
                    new GrupoFamiliaDAO(context).removeAll();
                    new CarteirinhaLayoutDAO(context).removeAll();
                    new ContratoDAO(context).removeAll();

                    // Persistindo os dados de login
                    new UsuarioDAO(activityExtended).persisteLogin(loginParsedTO);
                    // The change forced by the login (TrocarSenhaActivity) closed the login screen:
                    // the member goes on to the dashboard
                    if (TrocarSenhaCassi.this.getActivity() instanceof TrocarSenhaActivity) {
                        // Only when hosted by TrocarSenhaActivity is the dashboard started. In
                        // either host, the following back press closes or pops this screen.
                        startActivity(new Intent(context, DashboardActivity.class));
                    }
                    TrocarSenhaCassi.this.getActivity().onBackPressed();
                }
            }
        }
    }
}
