/*
 * Sends a login request on a background thread, turns the server reply into a LoginParsedTO, and
 * then sends the user to a password change, first access, contract selection or the requested
 * feature. doInBackground posts the credentials, deserializes the reply into retorno, calls
 * parseLogin to build loginParsedTO and fetches card layouts for it; onPostExecute reads those
 * same two fields on the UI thread to choose a branch. salvaERedireciona stores the login, may run
 * the terms-of-use check, and ends in doRedirecionar, which calls redireciona. The nested static
 * classes are the Jackson shapes of the reply, and getLoginParams and getValue are static helpers
 * that need no instance.
 */
package br.com.lannevio.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import br.com.lannevio.Application;
import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.androidlib.widget.DialogCarregando;
import br.com.lannevio.carteirinha.zoomcarteirinha.data.SalvarCarterinhaZoom;
import br.com.lannevio.carterinhadashboard.CarterinhaDashboard;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OperadoraTP;
import br.com.lannevio.configuracao.EmergenciaPrefs;
import br.com.lannevio.configuracao.EmergenciaTO;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.contrato.selecionado.ContratoPrefs;
import br.com.lannevio.contrato.selecionado.ListContratoActivity;
import br.com.lannevio.dashboard.DashboardActivity;
import br.com.lannevio.dashboard.ProcessoQuizDinamico;
import br.com.lannevio.lgpd.ProcessoConfirmaTermos;
import br.com.lannevio.lgpd.ProcessoRetornaUltimoTermoValido;
import br.com.lannevio.login.primeiroacesso.PrimeiroAcessoActivity;
import br.com.lannevio.login.trocarsenha.TrocarSenhaActivity;
import br.com.lannevio.persistencia.dao.CarteirinhaLayoutDAO;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.persistencia.dao.SincronizacaoDAO;
import br.com.lannevio.persistencia.dao.UsuarioAcessoDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.persistencia.po.SincronizacaoPO;
import br.com.lannevio.persistencia.po.UsuarioAcessoPO;
import br.com.lannevio.questionario.ui.QuestionarioDinamicoFragment;
import br.com.lannevio.to.AlertaTO;
import br.com.lannevio.to.CarteirinhaLayoutTO;
import br.com.lannevio.to.ContratoTO;
import br.com.lannevio.to.CooperativasTO;
import br.com.lannevio.to.CriticaMensageriaTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.SincronizacaoTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.CarteirinhaHelper;
import br.com.lannevio.util.CodeKt;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.LoginPrefs;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;
import br.com.lannevio.util.RetornoMensageriaWS;
import br.com.tcsistemas.common.date.DataHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.bradebex.mobile.BuildConfig;
import com.dynatrace.android.agent.Dynatrace;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bradebex.cassi.R;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each instance runs once, like any AsyncTask. The protected fields retorno and loginParsedTO are
 * written in doInBackground and read later on the UI thread, so they mean something only after
 * doInBackground has finished. The params array passed to execute must hold at least one
 * UsuarioTO.
 */
public class ProcessoLogin extends AsyncTask<UsuarioTO, String, Boolean> {

    /**
     * Used as the log tag and as the first argument of every RequestHelper call in this class.
     */
    private static final String TAG = "ProcessoLogin";

    public static final String TAG_MOSIA = "InfoMosia";
    /**
     * When true, onPreExecute adds no loading dialog. Only setHideLoadDefault sets it, so that
     * call must come before execute.
     */
    private boolean hideLoadDefault = false;
    /**
     * Set by desabilitarFechamentoDialog. While it is true after a successful, status-true login,
     * onPostExecute leaves the loading dialog on screen. Any failure resets it to false, so on
     * failure the dialog is always removed.
     */
    private boolean fecharDialog = false;
    /**
     * Deserialized server reply. It stays null until doInBackground has read it, and onPostExecute
     * reads its status and criticism list.
     */
    protected RetornoListaComCriticaGenericWS<RetornoLoginTO, AlertaTO> retorno;
    /**
     * Built by parseLogin. It is passed in intents under the key loginParsedPAram and stored
     * through UsuarioDAO.persisteLogin.
     */
    protected LoginParsedTO loginParsedTO;
    protected Activity activityExtended;
    /**
     * Hosts the loading dialog under the tag DialogCarregando and the retry dialog, and is handed
     * to the terms tasks.
     */
    protected FragmentManager fm;
    /**
     * Used with Navigation.findNavController in doRedirecionar and redireciona. The constructor
     * without a View leaves it null.
     */
    protected View mainView;
    /**
     * Feature to open after login. Null makes doRedirecionar adjust the bottom menu and pop the
     * navigation back stack instead.
     */
    protected FuncionalidadeTP funcionalidadeTP;
    /**
     * When true, the request goes to validarToken instead of acesso, and doRedirecionar pops back
     * to config_fragment instead of popping a single entry.
     */
    private boolean isFator = false;
    protected CustomizacaoCliente customizacaoCliente;
    /**
     * Chooses LG_TYPE 5 instead of 1 in the request.
     */
    private boolean loginBiometria = false;
    /**
     * Set by the terms callbacks in salvaERedireciona just before doRedirecionar. When false,
     * doRedirecionar clears DashboardActivity.iDashboardVerificaNovosTermos.
     */
    private boolean verificaTermosDashboard = false;

    private UsuarioTO usuarioTO;
    /**
     * The login as the caller supplied it. parseLogin compares it with each beneficiary's LOGIN
     * field.
     */
    private String login;
    private ProcessoQuizDinamico processoQuizDinamico;

    /**
     * Standard password login; isFator and loginBiometria stay false.
     */
    public ProcessoLogin(Activity activityExtended, FragmentManager fm, View mainView, FuncionalidadeTP funcionalidadeTP) {
        this.activityExtended = activityExtended;
        this.fm = fm;
        this.mainView = mainView;
        this.funcionalidadeTP = funcionalidadeTP;
        this.customizacaoCliente = new CustomizacaoCliente(activityExtended);
    }

    /**
     * Same as the first constructor, but the caller can pick the token-validation endpoint through
     * isFator.
     */
    public ProcessoLogin(Activity activityExtended, FragmentManager fm, View mainView, FuncionalidadeTP funcionalidadeTP, boolean isFator) {
        this.activityExtended = activityExtended;
        this.fm = fm;
        this.mainView = mainView;
        this.funcionalidadeTP = funcionalidadeTP;
        this.isFator = isFator;
        this.customizacaoCliente = new CustomizacaoCliente(activityExtended);
    }

    /**
     * Biometric variant. The position of the boolean is what separates this overload from the
     * isFator one, since both take the same types.
     */
    public ProcessoLogin(Activity activityExtended, FragmentManager fm, View mainView, boolean loginBiometria, FuncionalidadeTP funcionalidadeTP) {
        this.activityExtended = activityExtended;
        this.fm = fm;
        this.mainView = mainView;
        this.funcionalidadeTP = funcionalidadeTP;
        this.customizacaoCliente = new CustomizacaoCliente(activityExtended);
        this.loginBiometria = loginBiometria;
    }

    /**
     * No View is given, so mainView stays null.
     */
    public ProcessoLogin(Activity activityExtended, FragmentManager fm, FuncionalidadeTP funcionalidadeTP) {
        this.activityExtended = activityExtended;
        this.fm = fm;
        this.funcionalidadeTP = funcionalidadeTP;
        this.customizacaoCliente = new CustomizacaoCliente(activityExtended);
    }

    protected void setHideLoadDefault() {
        this.hideLoadDefault = true;
    }

    /**
     * Adds DialogCarregando under that tag so onPostExecute can find it and remove it.
     * commitAllowingStateLoss avoids the exception a plain commit throws after the activity has
     * saved its state.
     */
    @Override
    protected void onPreExecute() {
        if (!hideLoadDefault) {
            DialogCarregando dialogCarregando = new DialogCarregando();
            fm.beginTransaction().add(dialogCarregando, "DialogCarregando").commitAllowingStateLoss();
        }
    }

    /**
     * Returns true when the request, the parsing and, for an accepted reply, the layout fetch all
     * complete. An accepted reply must also contain a first data entry with beneficiaries and a
     * matched logged user. A reply with status false still returns true, so onPostExecute shows
     * its criticism list. Any exception, or any of the early returns, yields false and leads to
     * the retry dialog.
     */
    @Override
    protected Boolean doInBackground(UsuarioTO... params) {
        String jsonRetorno = "";
        boolean sucesso = false;

        // Sits outside the try, so an empty params array throws here before the request and before
        // the finally block.
        usuarioTO = params[0];
        try {
            Date currentDate = new Date();
            // Builds the generic type so Jackson fills the wrapper's two type parameters with
            // RetornoLoginTO and AlertaTO.
            JavaType tipoRetorno = ProcessoConfiguracao.mapper.getTypeFactory().constructParametricType(RetornoListaComCriticaGenericWS.class, RetornoLoginTO.class, AlertaTO.class);
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activityExtended);
            // Null when no registration id was ever stored. The value is sent as LG_TOKEN and
            // recorded in Crashlytics.
            String regId = sharedPref.getString("pref_reg_id", null);
            String idOperadora = customizacaoCliente.getIdOperadora();
            Map<String, String> paramsRequest = new HashMap<>();

            login = usuarioTO.getLogin();

            // These custom keys attach the login and the registration id to any crash report sent
            // later from this process.
            FirebaseCrashlytics.getInstance().setCustomKey("userlogged", login);
            FirebaseCrashlytics.getInstance().setCustomKey("pref_reg_id", regId);

            if (loginBiometria)
                paramsRequest.put("LG_TYPE", "5");
            else
                paramsRequest.put("LG_TYPE", "1");

            paramsRequest.put("LG_USR", login);
            paramsRequest.put("LG_PSW", usuarioTO.getSenha());
            paramsRequest.put("token", usuarioTO.getToken());
            paramsRequest.put("idUsuario", usuarioTO.getIdUsuario());
            paramsRequest.put("LG_SIGN", "");
            paramsRequest.put("LG_CTSIGN", "");
            paramsRequest.put("LG_TOKEN", regId);
            paramsRequest.put("MSHASH", customizacaoCliente.getMsHash());
            paramsRequest.put("id_operadora", idOperadora);
            // The boolean setting is sent as S or N.
            paramsRequest.put("TERMO_USO", customizacaoCliente.getUtilizaTermoDeUsoAsBoolean() ? "S" : "N");

            // plataforma is fixed at 1 here. plataforma_versao is the device API level, for
            // example 33, and device_tipo comes from an integer resource.
            paramsRequest.put("plataforma", "1");
            paramsRequest.put("plataforma_versao", String.valueOf(android.os.Build.VERSION.SDK_INT));
            paramsRequest.put("device_tipo", String.valueOf(activityExtended.getResources().getInteger(R.integer.device_tipo)));

            String urlLogin = customizacaoCliente.getUrlBaseLogin();

            // The path segment is appended straight onto the base URL, so the configured base must
            // already end where the segment can follow.
            if (isFator) {
                urlLogin += "validarToken";
            } else {
                urlLogin += "acesso";
            }

            RequestHelper requestHelper = new RequestHelper(activityExtended);
            jsonRetorno = requestHelper.post(TAG, urlLogin, paramsRequest);

            // A malformed body throws here and lands in the catch, so the task returns false.
            retorno = ProcessoConfiguracao.mapper.readValue(jsonRetorno, tipoRetorno);

            // Checked only for accepted replies: an empty data list, or a first entry without
            // beneficiaries, returns false. onPostExecute then shows the retry dialog, not a
            // criticism.
            if (retorno.getStatus()) {
                if (retorno.getData() == null || retorno.getData().isEmpty()) {
                    return sucesso;
                }
                ObjectNode[] beneficiarios = retorno.getData().get(0).getBeneficiarios();
                if (beneficiarios == null || beneficiarios.length == 0) {
                    return sucesso;
                }
            }

            // Runs for rejected replies too. parseLogin also writes preferences and the login
            // timestamp, and it tolerates null data.
            loginParsedTO = parseLogin(login);

            // An accepted reply counts as a failure when no beneficiary's LOGIN matched the typed
            // login while also carrying a LOGIN_CHAVE.
            if (retorno.getStatus() && loginParsedTO.getUsuarioLogado() == null) {
                LogHelper.log(TAG, "Não tem usuário logado");
                return sucesso;
            }

            // Only accepted replies fetch layouts. An IOException from the layout request goes to
            // the catch below, so a failed layout fetch fails the whole login.
            if (retorno.getStatus()) {
                getLayoutCarteirinha();
            }

            // currentDate was captured before the request, so the helper receives the moment the
            // login started.
            RequestHelper.fakeDelay(currentDate);

            sucesso = true;
        } catch (Exception e) {
            LogHelper.log(e);
            LogHelper.log(TAG, "Falha ao processar o retorno do login");
        } finally {
            // Para a UNIMED_NERS, atualiza os dados de emergência
            try {
                // Because this is in finally, it also runs for the early returns and after an
                // exception. Its own try and catch keep a failure here from replacing the value
                // being returned.
                String idOpe = customizacaoCliente.getIdOperadora();
                if (OperadoraTP.UNIMED_NERS == OperadoraTP.parseByCodigo(idOpe)) {
                    // This local variable shadows the field with a fresh CustomizacaoCliente built
                    // from the same activity.
                    CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(activityExtended);
                    ObjectMapper mapper = ProcessoConfiguracao.mapper;
                    JavaType tipo = mapper.getTypeFactory().constructType(EmergenciaTO.class);
                    String url = customizacaoCliente.getUrlFuncEspecifica2();
                    // A GET with no parameters. The parsed EmergenciaTO replaces whatever
                    // EmergenciaPrefs held before.
                    String json = new RequestHelper(activityExtended).get(TAG, url, new HashMap<>());
                    EmergenciaTO emergenciaTO = mapper.readValue(json, tipo);
                    EmergenciaPrefs.setEmergenciaTO(activityExtended, emergenciaTO);
                }
            } catch (Exception e) {
                LogHelper.log(e);
            }
        }
        return sucesso;
    }

    /**
     * Runs on the background thread and does nothing without parsed layouts. It asks the layout
     * service for each unique nickname, then copies the returned HTML, images, colour and names
     * onto the matching entries of loginParsedTO's list. This method clears the local layout table
     * but writes nothing back to it; the enriched list travels inside loginParsedTO.
     */
    protected void getLayoutCarteirinha() throws IOException {
        if (loginParsedTO != null) {
            if (loginParsedTO.getCarteirinhaLayoutTOList() != null && !loginParsedTO.getCarteirinhaLayoutTOList().isEmpty()) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activityExtended);
                String idOperadora = customizacaoCliente.getIdOperadora();
                String url = customizacaoCliente.getUrlBaseCarteirinhaLyaout() + "listar";

                StringBuilder nicknames = new StringBuilder();
                // HashSet.add returns false for a repeat, so each nickname is appended once. For
                // layouts A, B, A the builder holds "A,B,".
                Set<String> apelidosAdicionados = new HashSet<>();

                for (CarteirinhaLayoutTO layoutTO : loginParsedTO.getCarteirinhaLayoutTOList()) {
                    if (apelidosAdicionados.add(layoutTO.getNickname()))
                        nicknames.append(layoutTO.getNickname()).append(",");
                }

                if (nicknames.length() > 0) {
                    // Drops the trailing comma, so "A,B," becomes "A,B".
                    nicknames.delete(nicknames.length() - 1, nicknames.length());
                }

                Map<String, String> stringMap = new HashMap<>();
                stringMap.put("id_operadora", idOperadora);
                stringMap.put("nicknames", nicknames.toString());

                // The portrait reduction factor is always stored in pref_fator_reducao, including
                // when it is zero. It is sent as reduz_carteirinha only when positive, for example
                // 0.15.
                float fatorReducao = CarteirinhaHelper.verificaPercentualReducaoDisplayCarteirinha(Application.getAppContext(),
                        CarteirinhaHelper.PORTRAIT);

                sharedPreferences.edit().putFloat("pref_fator_reducao", fatorReducao).apply();

                if (fatorReducao > 0f)
                    stringMap.put("reduz_carteirinha", String.valueOf(fatorReducao));

                RequestHelper requestHelper = new RequestHelper(activityExtended);
                String json = requestHelper.get(TAG, url, stringMap);

                JavaType javaType = ProcessoConfiguracao.mapper.getTypeFactory().constructParametricType(RetornoMensageriaWS.class, CarteirinhaLayoutTO.class, CriticaMensageriaTO.class);

                RetornoMensageriaWS<CarteirinhaLayoutTO, CriticaMensageriaTO> retornoLayout = ProcessoConfiguracao.mapper.readValue(json, javaType);

                // A null reply or null data leaves both the local layout table and the parsed
                // layouts untouched.
                if (retornoLayout != null && retornoLayout.getData() != null) {
                    CarteirinhaLayoutDAO carteirinhaLayoutDAO = new CarteirinhaLayoutDAO(activityExtended);

                    // Clearing happens only after the server has answered with data, so a failed
                    // request keeps the previous table.
                    carteirinhaLayoutDAO.removeAll();

                    List<CarteirinhaLayoutTO> layoutTOList = loginParsedTO.getCarteirinhaLayoutTOList();
                    List<CarteirinhaLayoutTO> servidorCarteirinhas = retornoLayout.getData();

                    // Nicknames are compared without regard to case, and the first server entry
                    // that matches wins because of the break. A parsed layout with no server match
                    // keeps only its nickname, contract and order.
                    for (int i = 0; i < layoutTOList.size(); i++) {
                        CarteirinhaLayoutTO layoutTOAtual = layoutTOList.get(i);

                        for (int j = 0; j < servidorCarteirinhas.size(); j++) {
                            CarteirinhaLayoutTO temp = servidorCarteirinhas.get(j);

                            if (layoutTOAtual.getNickname().equalsIgnoreCase(temp.getNickname())) {
                                layoutTOAtual.setHtmlFrente(temp.getHtmlFrente());
                                layoutTOAtual.setHtmlVerso(temp.getHtmlVerso());
                                layoutTOAtual.setImagemFrente(temp.getImagemFrente());
                                layoutTOAtual.setImagemVerso(temp.getImagemVerso());
                                layoutTOAtual.setImagemMiniatura(temp.getImagemMiniatura());
                                layoutTOAtual.setCorBackground(temp.getCorBackground());
                                layoutTOAtual.setNomeOperadora(temp.getNomeOperadora());
                                layoutTOAtual.setNomePlano(temp.getNomePlano());
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Three outcomes. A false result shows the retry dialog, and a rejected reply shows the
     * server's criticism list. Otherwise the inbox sync date is reset, the relogin time is
     * stamped, and the flow goes to the password change, the first access or salvaERedireciona, in
     * that order of precedence.
     */
    @Override
    protected void onPostExecute(Boolean sucessoRequest) {
        if (!isCancelled()) {

            // Any failure forces fecharDialog back to false, so the loading dialog is removed even
            // if desabilitarFechamentoDialog was called.
            if (!sucessoRequest || !retorno.getStatus()) {
                fecharDialog = false;
            }

            if (!fecharDialog) {
                // Looked up by the same tag onPreExecute used. When hideLoadDefault was set,
                // nothing is found and nothing is removed.
                Fragment dialogCarregando = fm.findFragmentByTag("DialogCarregando");

                if (dialogCarregando != null) {
                    fm.beginTransaction().remove(dialogCarregando).commitAllowingStateLoss();
                }
            }

            if (!sucessoRequest) {
                // Shown for network, parsing and early-return failures alike, since all of them
                // arrive as a false result.
                AlertDialogFragment retryDialog = AlertDialogFragment.newInstance(R.string.popup_retry_titulo, R.string.popup_retry_message);
                fm.beginTransaction().add(retryDialog, "AlertDialogFragment").commitAllowingStateLoss();
            } else if (!retorno.getStatus()) {
                AlertAndroid.showCriticaDialogCancelable(activityExtended, retorno.getCriticaList());
            } else {
                // Zera a data de sincronização da inbox para recarregar as mensagens do servidor
                SincronizacaoDAO sincronizacaoDAO = new SincronizacaoDAO(activityExtended);
                SincronizacaoTO sincronizacao = sincronizacaoDAO.get();
                sincronizacao.setInbox(new Date(0));
                sincronizacaoDAO.update(new SincronizacaoPO(sincronizacao));

                LoginPrefs.setCurrentTimestampRelogin(activityExtended);

                // A reply carrying both the password-expired flag and the first-access flag goes
                // only to this branch.
                if (loginParsedTO.isPrecisaAlterarSenha()) {

                    // Shared by both dialogs. It opens TrocarSenhaActivity with the parsed login
                    // and the target feature, finishes the current activity, and stores the login
                    // only when the change is optional. With a mandatory change, nothing is stored
                    // here.
                    DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(activityExtended, TrocarSenhaActivity.class);
                            intent.putExtra("loginParsedPAram", loginParsedTO);
                            intent.putExtra("login.redirect", funcionalidadeTP);
                            activityExtended.startActivity(intent);
                            activityExtended.finish();

                            boolean fgTrocaSenha = customizacaoCliente.getTrocarSenhaLoginObrigatorio();

                            if (!fgTrocaSenha) {
                                new UsuarioDAO(activityExtended).persisteLogin(loginParsedTO);
                            }
                        }
                    };

                    // The mandatory dialog gets only the change listener. The optional branch
                    // below adds a second button that keeps the current password and continues
                    // through salvaERedireciona.
                    if (customizacaoCliente.getTrocarSenhaLoginObrigatorio()) {

                        AlertAndroid.showConfirmDialog(
                                activityExtended,
                                R.string.trocar_senha,
                                customizacaoCliente.getTextoTrocaSenhaLogin(),
                                positiveClickListener);
                    } else {

                        final AlertDialog.Builder builder = new AlertDialog.Builder(activityExtended);
                        builder.setPositiveButton(R.string.criar_nova_senha, positiveClickListener)
                                .setNegativeButton(R.string.manter_senha_atual, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        salvaERedireciona();
                                    }
                                });
                        builder.setMessage(customizacaoCliente.getTextoTrocaSenhaLogin()).setTitle(R.string.trocar_senha);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }

                } else if (loginParsedTO.isPrimeiroAcesso()) { // primeiro acesso

                    // Confirming opens PrimeiroAcessoActivity and finishes the current activity.
                    // This branch never calls salvaERedireciona, so the login is not stored here.
                    AlertAndroid.showConfirmDialog(activityExtended,
                            R.string.primeiro_acesso_title,
                            R.string.primeiro_acesso_subtitle,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(activityExtended, PrimeiroAcessoActivity.class);
                                    intent.putExtra("loginParsedPAram", loginParsedTO);
                                    intent.putExtra("login.redirect", funcionalidadeTP);
                                    activityExtended.startActivity(intent);
                                    activityExtended.finish();
                                }
                            });

                } else { // login normal
                    // Reached only when the matched user needs neither a password change nor a
                    // first access.
                    salvaERedireciona();
                }
            }
        }
    }

    /**
     * Must be called before onPostExecute runs to have any effect. It keeps the loading dialog
     * open after a successful, accepted login.
     */
    protected void desabilitarFechamentoDialog() {
        this.fecharDialog = true;
    }

    /**
     * Stores the login and starts ProcessoPlanoLogin for the logged user's plan id. With the LGPD
     * setting on, it fetches the latest valid terms: if none come back it redirects with
     * verificaTermosDashboard true; otherwise it runs ProcessoConfirmaTermos for that version and
     * redirects from its callback with the flag false. With the setting off it redirects at once.
     */
    protected void salvaERedireciona() {
        // The Dynatrace user tag is set only when a logged user was parsed.
        if (loginParsedTO != null && loginParsedTO.getUsuarioLogado() != null)
            Dynatrace.identifyUser(loginParsedTO.getUsuarioLogado().getLogin());

        UsuarioDAO usuarioDAO = new UsuarioDAO(activityExtended);
        usuarioDAO.persisteLogin(loginParsedTO);

        ProcessoPlanoLogin processoPlanoLogin = new ProcessoPlanoLogin(
                activityExtended, customizacaoCliente, loginParsedTO.getUsuarioLogado().getIdPlano());
        // THREAD_POOL_EXECUTOR runs the plan task alongside the other tasks instead of queuing it
        // on the default serial executor.
        processoPlanoLogin.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        if (customizacaoCliente.getUtilizaLanneVioLgpd()) {
            ProcessoRetornaUltimoTermoValido processoRetornaUltimoTermoValido =
                    new ProcessoRetornaUltimoTermoValido(activityExtended, fm, vo -> {

                        if (vo == null) {
                            verificaTermosDashboard = true;
                            doRedirecionar();
                        } else {

                            this.verificaTermosDashboard = false;
                            ProcessoConfirmaTermos processoConfirmaTermos =
                                    new ProcessoConfirmaTermos(activityExtended, fm, vo.getVersao(), () ->
                                            doRedirecionar(), true);

                            processoConfirmaTermos.executeOnExecutor(THREAD_POOL_EXECUTOR);
                        }

                    }, false);

            processoRetornaUltimoTermoValido.executeOnExecutor(THREAD_POOL_EXECUTOR);
        } else {
            doRedirecionar();
        }
    }

    /**
     * Decides the next screen and starts the card loads. With contract selection on and more than
     * one contract, for example two, redireciona(true) opens ListContratoActivity. Otherwise
     * redireciona(false) opens the requested feature. When no feature was requested, it sets the
     * chat menu item from the stored member and pops the navigation back stack.
     */
    private void doRedirecionar() {

        // Unless the LGPD callback set the flag, the dashboard's pending terms hook is cleared.
        if (!verificaTermosDashboard) {
            DashboardActivity.iDashboardVerificaNovosTermos = null;
        }

        if (customizacaoCliente.getUtilizacaSelecaoContratos() && loginParsedTO.getContratoTOList().size() > 1) {
            redireciona(true);
        } else {
            redireciona(false);
        }

        // Both card helpers start regardless of which redirect branch was taken above.
        SalvarCarterinhaZoom carterinhaZoom = new SalvarCarterinhaZoom(activityExtended, customizacaoCliente);
        carterinhaZoom.obterUrlPasandoBeneficiariosFreteVerso();

        CarterinhaDashboard carterinhaDashboard = new CarterinhaDashboard(activityExtended, customizacaoCliente);

        carterinhaDashboard.getCarterinhaDashboard();

        // The chat item is hidden for a TIPOUSER of "proponente", when the stored login JSON
        // cannot be read, and when no logged member is stored. It is shown in every other case.
        if (funcionalidadeTP == null) {

            BottomNavigationView bnv = activityExtended.findViewById(R.id.bottom_navigation);

            GrupoFamiliaDAO grupoDao = new GrupoFamiliaDAO(activityExtended);
            GrupoFamiliaTO grupoTO = grupoDao.findLogado();

            if (grupoTO != null) {
                try {
                    // grupoTO's JSON is the raw beneficiary node that parseLogin saved with
                    // setJsonRetornoLogin.
                    LoginTO loginTO = ProcessoConfiguracao.mapper.readValue(grupoTO.getJsonRetornoLogin(), LoginTO.class);
                    if (loginTO.getTIPOUSER().equals("proponente")){
                        bnv.getMenu().findItem(R.id.chat_fragment).setVisible(false);
                    }else {
                        bnv.getMenu().findItem(R.id.chat_fragment).setVisible(true);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    bnv.getMenu().findItem(R.id.chat_fragment).setVisible(false);
                }

            }else {
                bnv.getMenu().findItem(R.id.chat_fragment).setVisible(false);
            }


            // A token-validation login pops back to config_fragment and keeps config_fragment
            // itself, because inclusive is false. Other logins pop one entry.
            if (!isFator)
                Navigation.findNavController(mainView).popBackStack();
            else
                Navigation.findNavController(mainView).popBackStack(R.id.config_fragment, false);
        }

        // Runs after the block above under the same condition, so a login without a feature pops
        // the back stack once more and then checks the questionnaire.
        if (funcionalidadeTP == null) {

            Navigation.findNavController(mainView).popBackStack();
            abrirQuestionarioDinamicoAbrirApp();

        }

    }

    /**
     * The questionnaire is checked only when a logged family member is stored locally.
     */
    private void abrirQuestionarioDinamicoAbrirApp() {

        GrupoFamiliaDAO grupoDao = new GrupoFamiliaDAO(activityExtended);
        GrupoFamiliaTO grupoTO = grupoDao.findLogado();

        if (grupoTO != null) {
            openQuestionario();
        }


    }

    /**
     * Overrides the quiz task's onPostExecute. The questionnaire screen opens only when the
     * request succeeded, the status is true and the first returned questionnaire is not yet filled
     * in.
     */
    private void openQuestionario() {
        processoQuizDinamico = new ProcessoQuizDinamico(activityExtended) {
            @Override
            protected void onPostExecute(Boolean sucessoRequisicao) {

                if (sucessoRequisicao && retornoWS.getStatus() && retornoWS.getData() != null &&
                        retornoWS.getData().size() > 0 &&
                        !retornoWS.getData().get(0).getPreenchida()) {
                    openIntentQuestionario();
                }
            }
        };
        // The task runs on the pool executor, so the check does not wait behind other queued
        // tasks.
        processoQuizDinamico.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void openIntentQuestionario() {
        Intent intent = new Intent(activityExtended, QuestionarioDinamicoFragment.class);
        activityExtended.startActivity(intent);
    }


    /**
     * Public entry point that never forces contract selection.
     */
    public void redireciona() {
        redireciona(false);
    }

    /**
     * When both forcaSelecaoContrato and the contract-selection setting are true, it opens
     * ListContratoActivity carrying the feature. Otherwise it does nothing without a feature. With
     * a feature, it looks up the stored access row, per selected contract when contract selection
     * is on, and either shows a block message or opens the feature.
     */
    protected void redireciona(boolean forcaSelecaoContrato) {

        if (!(forcaSelecaoContrato && customizacaoCliente.getUtilizacaSelecaoContratos())) {

            if (funcionalidadeTP != null) {
                UsuarioAcessoDAO usuarioAcessoDAO = new UsuarioAcessoDAO(activityExtended);
                UsuarioAcessoPO usuarioAcessoPO;

                if (customizacaoCliente.getUtilizacaSelecaoContratos()) {
                    usuarioAcessoPO = usuarioAcessoDAO.findByFuncionalidadeContrato(ContratoPrefs.getCdContratoSelecionado(activityExtended), funcionalidadeTP.getCodigo());
                } else {
                    usuarioAcessoPO = usuarioAcessoDAO.findByFuncionalidade(funcionalidadeTP.getCodigo());
                }

                // A missing access row counts as permitted; only a stored row whose permission is
                // false blocks the feature.
                if (usuarioAcessoPO != null && usuarioAcessoPO.getUsuarioAcessoTO() != null && !usuarioAcessoPO.getUsuarioAcessoTO().isHasPermissao()) {
                    String labelDashBoard = funcionalidadeTP != null ? customizacaoCliente.getLabelDashboard(funcionalidadeTP) : "";
                    String strAcessoNegado = activityExtended.getString(R.string.acesso_negado);
                    boolean isToUseCustomMessageMenu = CodeKt.isToUseCustomMessageMenu(activityExtended, funcionalidadeTP);

                    // Message precedence: a non-blank server msg_bloqueio wins, then the custom
                    // menu text when CodeKt enables it, then the generic acesso_negado string.
                    String message = isToUseCustomMessageMenu ? CodeKt.customMessageMenu(activityExtended, labelDashBoard) : strAcessoNegado;

                    if (StringHelper.isNotBlank(usuarioAcessoPO.getUsuarioAcessoTO().getMsgBloqueio())) {
                        message = usuarioAcessoPO.getUsuarioAcessoTO().getMsgBloqueio();
                    }

                    AlertAndroid.showCriticaDialog(activityExtended, message);
                } else {
                    // A feature opened as an activity (OpenFuncionalidade sends those to the login)
                    // is started with the extras the login got.
                    if (funcionalidadeTP.getFuncionalidadeClazz(activityExtended) != null) {
                        // The extras come from the current activity's own intent, so whatever the
                        // login screen received is passed on to the feature.
                        activityExtended.startActivity(new Intent(activityExtended, funcionalidadeTP.getFuncionalidadeClazz(activityExtended))
                                .putExtras(activityExtended.getIntent()));
                    } else if (funcionalidadeTP.getFuncionalidadeNavigation() != -2) {
                        try {
                            NavController navController = Navigation.findNavController(mainView);
                            navController.navigate(funcionalidadeTP.getFuncionalidadeNavigation());
                        } catch (Exception ign) {
                            LogHelper.log(ign);
                            AlertAndroid.showCriticaDialog(activityExtended, activityExtended.getString(R.string.popup_retry_message));
                        }
                    } else {
                        if (funcionalidadeTP.getInicializadorFuncionalidade() != null) {
                            funcionalidadeTP.getInicializadorFuncionalidade().inicializaFuncionalidade(activityExtended);
                        }
                    }
                }
            }
        } else {
            Intent intent = new Intent(activityExtended, ListContratoActivity.class);
            intent.putExtra("login.redirect", funcionalidadeTP);
            activityExtended.startActivity(intent);
        }
    }

    /**
     * Turns every beneficiary node of the first data entry into a GrupoFamiliaTO, writing several
     * preference keys per member along the way, and picks the logged user. It then collects access
     * flags, contracts and card layouts. Status is not checked, so for a rejected reply with null
     * data the result holds empty lists and no user.
     */
    protected LoginParsedTO parseLogin(String loginAtual) {
        LoginParsedTO loginParsedTO = new LoginParsedTO();

        List<GrupoFamiliaTO> grupoFamiliaTOList = new ArrayList<>();
        UsuarioTO usuarioLogado = null;

        if (retorno.getData() != null && !retorno.getData().isEmpty() && retorno.getData().get(0).getBeneficiarios() != null) {
            for (ObjectNode beneficiario : retorno.getData().get(0).getBeneficiarios()) {
                // Overwritten on every beneficiary, so the last beneficiary's PRIMEIRO_ACESSO
                // decides the flag for the whole login.
                loginParsedTO.setPrimeiroAcesso("S".equalsIgnoreCase(getValue(beneficiario, "PRIMEIRO_ACESSO")));
                GrupoFamiliaTO grupoFamiliaTO = new GrupoFamiliaTO();
                grupoFamiliaTO.setEmpresa(getValue(beneficiario, "EMP_ID"));
                grupoFamiliaTO.setMatricula(getValue(beneficiario, "MATRI"));
                grupoFamiliaTO.setMatriculaAntiga(getValue(beneficiario, "MATRICULA_SIS_ANTIGO"));
                grupoFamiliaTO.setPlano(getValue(beneficiario, "CONV_DESC"));
                grupoFamiliaTO.setNome(getValue(beneficiario, "NOME"));
                grupoFamiliaTO.setTelefone(getValue(beneficiario, "TEL"));
                grupoFamiliaTO.setMotivoBloqueio(getValue(beneficiario, "MOT_BLOQ"));
                grupoFamiliaTO.setEmail(getValue(beneficiario, "EMAIL"));
                grupoFamiliaTO.setIdPlano(getValue(beneficiario, "CONV_ID"));
                grupoFamiliaTO.setImagemCartao(getValue(beneficiario, "CART_IMG"));
                grupoFamiliaTO.setImagemCartaoVerso(getValue(beneficiario, "CART_IMG_VER"));
                grupoFamiliaTO.setSegmentoConvenio(getValue(beneficiario, "CONV_SEGME"));
                grupoFamiliaTO.setAbrangenciaConvenio(getValue(beneficiario, "CONV_ABRAN"));
                grupoFamiliaTO.setAcomodacaoConvenio(getValue(beneficiario, "CONV_ACOMO"));
                grupoFamiliaTO.setNrViaCarteirinha(getValue(beneficiario, "CART_VIA"));
                grupoFamiliaTO.setNrContrato(getValue(beneficiario, "NUMERO_CONTRATO"));
                grupoFamiliaTO.setUf(getValue(beneficiario, "UF"));
                grupoFamiliaTO.setNickname(getValue(beneficiario, "NICKNAME"));

                // A blank date is skipped. A date that fails to parse is logged and left unset,
                // and the loop carries on.
                String strDtNasc = getValue(beneficiario, "NASC");
                if (StringHelper.isNotBlank(strDtNasc))
                    try {
                        grupoFamiliaTO.setDtNascimento(DataHelper.parse(strDtNasc, DataHelper.FormatoData.YYYYtcMMtcDD));
                    } catch (ParseException e) {
                        LogHelper.log(e);
                    }

                String strDtValidadeCart = getValue(beneficiario, "CART_VALID");
                if (StringHelper.isNotBlank(strDtValidadeCart))
                    try {
                        grupoFamiliaTO.setDtValidadeCarteirinha(DataHelper.parse(strDtValidadeCart, DataHelper.FormatoData.YYYYtcMMtcDD));
                    } catch (ParseException e) {
                        LogHelper.log(e);
                    }

                // S counts as true without regard to case; any other value, or a missing field,
                // counts as false.
                grupoFamiliaTO.setBloqueado("S".equalsIgnoreCase(getValue(beneficiario, "USR_BLOQ")));
                grupoFamiliaTO.setTitular("S".equalsIgnoreCase(getValue(beneficiario, "TITULAR")));

                // Stores the raw node. doRedirecionar later reads TIPOUSER from it through
                // LoginTO.
                grupoFamiliaTO.setJsonRetornoLogin(beneficiario.toString());

                grupoFamiliaTO.setIdPlano(getValue(beneficiario, "CONV_ID"));
                // Only the exact text "true" counts, so unlike the S flags this check is
                // case-sensitive. A JSON boolean true also yields "true" through asText.
                grupoFamiliaTO.setCartaoDesabilitado("true".equals(getValue(beneficiario, "CART_DESABILITADO")));

                JsonNode integracaoNode = beneficiario.get("INTEGRACAO");
                if (integracaoNode != null) {
                    grupoFamiliaTO.setObjetoIntegracao(integracaoNode.toString());
                }
                // The same object is added before the remaining setters run. Values set
                // afterwards, such as the password, logged flag, locator and cooperative fields,
                // still show up in the list.
                grupoFamiliaTOList.add(grupoFamiliaTO);

                String loginUsuario = getValue(beneficiario, "LOGIN");
                String loginChave = getValue(beneficiario, "LOGIN_CHAVE");

                grupoFamiliaTO.setSenha(loginChave);

                // fgLogado is set for every beneficiary that has a LOGIN, not only the one matched
                // below.
                if (StringHelper.isNotBlank(loginUsuario)) {
                    grupoFamiliaTO.setFgLogado(true);

                    // Compara os logins considerando apenas letras e números
                    String loginOnlineSemPontuacao = StringHelper.filtraTextoENumero(loginAtual);
                    String loginHubSemPontuacao = StringHelper.filtraTextoENumero(loginUsuario);

                    // For example, "ab.12" and "AB12" match. The usuarioLogado == null check keeps
                    // the first match, and a matching entry with a blank LOGIN_CHAVE is skipped.
                    if (loginHubSemPontuacao.equalsIgnoreCase(loginOnlineSemPontuacao)
                            && StringHelper.isNotBlank(loginChave) && usuarioLogado == null) {
                        usuarioLogado = new UsuarioTO();
                        usuarioLogado.setEmpresa(grupoFamiliaTO.getEmpresa());
                        usuarioLogado.setMatricula(grupoFamiliaTO.getMatricula());
                        usuarioLogado.setMatriculaAntiga(grupoFamiliaTO.getMatriculaAntiga());
                        usuarioLogado.setPlano(grupoFamiliaTO.getPlano());
                        usuarioLogado.setNome(grupoFamiliaTO.getNome());
                        usuarioLogado.setLogin(loginUsuario);
                        usuarioLogado.setSenha(loginChave);
                        usuarioLogado.setDtUltimaValidacao(new Date());
                        usuarioLogado.setIdPlano(grupoFamiliaTO.getIdPlano());

                        // Only the matched member's EXPIROU_SENHA can set the password-change
                        // flag.
                        String expirouSenha = getValue(beneficiario, "EXPIROU_SENHA");
                        if (expirouSenha != null && "S".equalsIgnoreCase(expirouSenha))
                            loginParsedTO.setPrecisaAlterarSenha(true);
                    }

                } else {
                    LogHelper.log(TAG, "Propriedade LOGIN vindo null do HUB");
                }

                String localizador = getValue(beneficiario, "LOCALIZADOR");
                if (StringHelper.isNotBlank(localizador)) {
                    grupoFamiliaTO.setLocalizador(localizador);
                }

                // Stored under the member's CPF as the key. getCpf can throw IOException; in that
                // case the stack trace is printed and the editor is applied without that key.
                String atualizacaoPendente = getValue(beneficiario, "ATUALIZACAO_CADASTRAL_PENDENTE");

                if (StringHelper.isNotBlank(atualizacaoPendente)) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activityExtended);
                    SharedPreferences.Editor edit = preferences.edit();

                    try {
                        edit.putString(grupoFamiliaTO.getCpf(), atualizacaoPendente);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    edit.apply();
                }
                JsonNode metaLoginObj = grupoFamiliaTO.getMetaLoginDecoded();
                String objBoletim = "";

                if (metaLoginObj != null) {
                    JsonNode boletim = metaLoginObj.get("exibe_popup_boletim");

                    if (boletim != null) {
                        // toString gives JSON text, so a boolean true is stored as true while a
                        // string value keeps its quotes.
                        objBoletim = boletim.toString();
                    }
                }

                if (!objBoletim.equals("")) {

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activityExtended);
                    SharedPreferences.Editor edit = preferences.edit();
                    try {
                        edit.putString("boletim_digital_" + grupoFamiliaTO.getCpf(), objBoletim);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    edit.apply();
                }

                // Written for every beneficiary on every parse, so the questionnaire flag is set
                // to "true" again for each member at each login.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activityExtended);
                SharedPreferences.Editor edit = preferences.edit();

                try {
                    edit.putString("questionario_dinamico_" + grupoFamiliaTO.getCpf(), "true");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                edit.apply();

                JsonNode nodeCooperativa = beneficiario.get("cooperativas");

                if(nodeCooperativa != null) {
                    // A new default ObjectMapper does the conversion, so the configuration of
                    // ProcessoConfiguracao.mapper does not apply to this node.
                    ObjectMapper mapper = new ObjectMapper();
                    CooperativasTO cooperativasTO = mapper.convertValue(nodeCooperativa, CooperativasTO.class);
                    if (cooperativasTO != null) {
                        grupoFamiliaTO.setSeed(cooperativasTO.seed);
                        grupoFamiliaTO.setUnimedContratada(cooperativasTO.unimedContratada);
                        grupoFamiliaTO.setConvenioAnsContrada(cooperativasTO.convenioAnsContratada);
                        grupoFamiliaTO.setLayoutCartaoVirtual(cooperativasTO.layoutCartaoVirtual);
                        grupoFamiliaTO.setNomeCartao(cooperativasTO.nomeCartao);
                        grupoFamiliaTO.setNomeSocialCartao(cooperativasTO.nomeSocialCartao);
                    }
                }


            }
        }

        List<CarteirinhaLayoutTO> carteirinhaLayoutTOList = new ArrayList<>();
        List<ContratoTO> contratoTOList = new ArrayList<>();
        List<UsuarioAcessoTO> usuarioAcessoTOList = new ArrayList<>();

        // Access list order: top-level acesso_v2 entries first, then top-level acesso map entries,
        // then, for each contract, its acesso map followed by its acesso_v2. A v2 entry replaces
        // an equal entry already in the list.
        if (retorno.getData() != null && !retorno.getData().isEmpty()) {

            // Funcionalidade
            addUsuarioAcessoV2ToList(usuarioAcessoTOList, retorno.getData().get(0).getAcessoV2(), null);

            ObjectNode acesso = retorno.getData().get(0).getAcesso();
            if (acesso != null) {
                Iterator<Map.Entry<String, JsonNode>> iterator = acesso.fields();
                while (iterator.hasNext()) {

                    Map.Entry<String, JsonNode> entry = iterator.next();
                    try {
                        // Keys must be numeric: a key such as "x" throws, is logged and skipped.
                        // asInt(1) makes a non-numeric value count as permitted, while "0" yields
                        // no permission.
                        int idFuncionalidade = Integer.parseInt(entry.getKey());
                        boolean hasPermissao = entry.getValue().asInt(1) > 0;

                        UsuarioAcessoTO usuarioAcessoTO = new UsuarioAcessoTO();
                        usuarioAcessoTO.setHasPermissao(hasPermissao);
                        usuarioAcessoTO.setIdFuncionalidade(idFuncionalidade);
                        usuarioAcessoTOList.add(usuarioAcessoTO);
                    } catch (Exception ignore) {
                        LogHelper.log(ignore);
                    }
                }
            }

            // Contratos
            Contrato[] contratos = retorno.getData().get(0).getContrato();
            // A null contract array leaves the contract list empty, so doRedirecionar sees a size
            // of zero and never forces contract selection.
            if (contratos != null) {
                for (Contrato contrato : contratos) {
                    ContratoTO contratoTO = new ContratoTO();
                    contratoTO.setDescricao(contrato.getNome());
                    contratoTO.setCdContrato(contrato.getCodigo());
                    contratoTO.setStatus(contrato.getStatus());
                    contratoTOList.add(contratoTO);

                    // Layout Carteirinha por Contrato
                    Carteirinha[] carteirinhas = contrato.carteirinha;
                    if (carteirinhas != null) {
                        int length = carteirinhas.length;
                        for (int i = 0; i < length; i++) {
                            Carteirinha carteirinha = carteirinhas[i];
                            CarteirinhaLayoutTO carteirinhaLayoutTO = new CarteirinhaLayoutTO();
                            carteirinhaLayoutTO.setNickname(carteirinha.getNome());
                            carteirinhaLayoutTO.setContrato(contrato.getCodigo());
                            // Order restarts at 0 for each contract, so two contracts with two
                            // cards each give orders 0, 1, 0, 1.
                            carteirinhaLayoutTO.setOrdem(i);
                            carteirinhaLayoutTOList.add(carteirinhaLayoutTO);
                        }
                    }

                    ObjectNode acessoContrato = contrato.getAcesso();
                    if (acessoContrato != null) {
                        Iterator<Map.Entry<String, JsonNode>> iterator = acessoContrato.fields();
                        while (iterator.hasNext()) {
                            Map.Entry<String, JsonNode> entry = iterator.next();
                            try {
                                int idFuncionalidade = Integer.parseInt(entry.getKey());
                                boolean hasPermissao = entry.getValue().asInt(1) > 0;

                                UsuarioAcessoTO usuarioAcessoTO = new UsuarioAcessoTO();
                                usuarioAcessoTO.setHasPermissao(hasPermissao);
                                usuarioAcessoTO.setIdFuncionalidade(idFuncionalidade);
                                usuarioAcessoTO.setCdContrato(contrato.getCodigo());
                                usuarioAcessoTOList.add(usuarioAcessoTO);
                            } catch (Exception ignore) {
                                LogHelper.log(ignore);
                            }
                        }
                    }

                    // Added after this contract's legacy map, so an equal v2 entry replaces the
                    // legacy one.
                    addUsuarioAcessoV2ToList(usuarioAcessoTOList, contrato.getAcessoV2(), contrato.getCodigo());
                }
            }

            // Carteirinha
            Carteirinha[] carteirinhas = retorno.getData().get(0).getCarteirinha();
            // Top-level cards carry no contract and have their own order, which starts at 0.
            if (carteirinhas != null) {
                int length = carteirinhas.length;
                for (int i = 0; i < length; i++) {
                    Carteirinha carteirinha = carteirinhas[i];

                    CarteirinhaLayoutTO carteirinhaLayoutTO = new CarteirinhaLayoutTO();
                    carteirinhaLayoutTO.setNickname(carteirinha.getNome());
                    carteirinhaLayoutTO.setOrdem(i);
                    carteirinhaLayoutTOList.add(carteirinhaLayoutTO);
                }
            }

            Agente agente = retorno.getData().get(0).getAgente();
            if (agente != null) {
                loginParsedTO.setAgente(agente);
            }
        }
        if (retorno.getData() != null && !retorno.getData().isEmpty()) {
            // The private field is read directly, which the outer class is allowed to do, and it
            // is stored only when present.
            if (retorno.getData().get(0).mosia != null) {
                loginParsedTO.setInfoMosia(retorno.getData().get(0).mosia);
            }
        }
        loginParsedTO.setGrupoList(grupoFamiliaTOList);
        loginParsedTO.setUsuarioLogado(usuarioLogado);
        loginParsedTO.setUsuarioAcessoTOList(usuarioAcessoTOList);
        loginParsedTO.setCarteirinhaLayoutTOList(carteirinhaLayoutTOList);
        loginParsedTO.setContratoTOList(contratoTOList);

        // Stamped on every parse, including for rejected replies.
        LoginPrefs.setCurrentTimestampHoraLogin(activityExtended);

        return loginParsedTO;
    }

    /**
     * List.remove uses UsuarioAcessoTO.equals, so an equal entry already present is replaced and
     * the new one moves to the end. A null list changes nothing. Permission requires acesso
     * greater than 0. The contract code is set only when cdContrato is given.
     */
    private void addUsuarioAcessoV2ToList(List<UsuarioAcessoTO> usuarioAcessoTOList, List<AcessoV2> acessoV2List, String cdContrato) {
        if (acessoV2List != null) {
            for (AcessoV2 acessoV2 : acessoV2List) {
                UsuarioAcessoTO usuarioAcesso = new UsuarioAcessoTO();
                usuarioAcesso.setIdFuncionalidade(acessoV2.getFuncionalidade());
                usuarioAcesso.setHasPermissao(acessoV2.getAcesso() > 0);
                usuarioAcesso.setMsgBloqueio(acessoV2.getMsgBloqueio());
                usuarioAcesso.setFgOcultar(acessoV2.isOcultar());
                if (cdContrato != null) {
                    usuarioAcesso.setCdContrato(cdContrato);
                }
                usuarioAcessoTOList.remove(usuarioAcesso);
                usuarioAcessoTOList.add(usuarioAcesso);
            }
        }
    }

    /**
     * Returns null for a missing field or a JSON null. Otherwise it returns the node's text,
     * trimmed; numbers and booleans come back as text, for example 5 becomes "5".
     */
    static protected String getValue(ObjectNode node, String campo) {
        String value = null;

        if (node.get(campo) != null && !node.get(campo).isNull()) {
            value = node.get(campo).asText().trim();
        }

        return value;
    }

    /**
     * Static, so other requests can build the same device and app parameters without a login task.
     * msaction is "0" when fgMSAction is true and "1" otherwise. A null localizador is replaced by
     * an empty value.
     */
    public static Map<String, String> getLoginParams(Context context, String localizador, boolean fgMSAction) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String regId = sharedPref.getString("pref_reg_id", null);
        // Defaults to 0 when no configuration version has been stored.
        int versaoConfiguracao = sharedPref.getInt("pref_versao_configuracao", 0);

        CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(context);

        Map<String, String> params = new HashMap<>();
        params.put("mshash", customizacaoCliente.getMsHash());
        params.put("msaction", fgMSAction ? "0" : "1");
        params.put("token", regId);
        params.put("localizador", localizador == null ? "" : localizador);

        params.put("plataforma", "1");
        params.put("plataforma_versao", String.valueOf(Build.VERSION.SDK_INT));
        params.put("device_tipo", String.valueOf(context.getResources().getInteger(R.integer.device_tipo)));

        // appVersion carries the numeric version code, while versao_app carries the version name.
        params.put("appVersion", String.valueOf(BuildConfig.VERSION_CODE));
        params.put("versao_app", BuildConfig.VERSION_NAME);
        params.put("bundle", "com.bradebex.cassi");
        params.put("versao_configurador", String.valueOf(versaoConfiguracao));

        return params;
    }


    /**
     * Shape of one data entry. ignoreUnknown stops extra server fields from failing
     * deserialization, and only acesso_v2 has an explicit JSON name.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RetornoLoginTO implements Serializable {

        /**
         * Kept as raw nodes so parseLogin can read each field by key through getValue.
         */
        private ObjectNode[] beneficiarios;
        /**
         * An object whose keys are feature ids and whose values are permission numbers, read in
         * parseLogin.
         */
        private ObjectNode acesso;
        @JsonProperty("acesso_v2")
        private List<AcessoV2> acessoV2;
        private Contrato[] contrato;
        private Carteirinha[] carteirinha;
        private Agente agente;
        /**
         * Kept as a raw node and passed unchanged to setInfoMosia.
         */
        private JsonNode mosia;

        public ObjectNode[] getBeneficiarios() {
            return beneficiarios;
        }

        public ObjectNode getAcesso() {
            return acesso;
        }

        public List<AcessoV2> getAcessoV2() {
            return acessoV2;
        }

        public Contrato[] getContrato() {
            return contrato;
        }

        public Carteirinha[] getCarteirinha() {
            return carteirinha;
        }

        public Agente getAgente() {
            return agente;
        }

        public JsonNode getMosia() {
            return mosia;
        }
    }

    /**
     * One feature entry of the newer access format, carrying its own block message and hide flag.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AcessoV2 implements Serializable {

        private int funcionalidade;
        private int acesso;
        @JsonProperty("msg_bloqueio")
        private String msgBloqueio;
        private int ocultar;

        public int getFuncionalidade() {
            return funcionalidade;
        }

        public int getAcesso() {
            return acesso;
        }

        public String getMsgBloqueio() {
            return msgBloqueio;
        }

        /**
         * Only the value 1 hides the feature; any other value, including an absent field read as
         * 0, does not.
         */
        public boolean isOcultar() {
            return ocultar == 1;
        }

        public int getOcultar() {
            return ocultar;
        }
    }

    /**
     * Contract as sent by the server, with upper-case JSON names. ATIVO maps to an Integer, so it
     * stays null when the field is absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Contrato implements Serializable {

        @JsonProperty("CODIGO")
        private String codigo;
        @JsonProperty("NOME")
        private String nome;
        @JsonProperty("ATIVO")
        private Integer status;
        private ObjectNode acesso;
        @JsonProperty("acesso_v2")
        private List<AcessoV2> acessoV2;
        /**
         * Cards listed under a contract. parseLogin tags each resulting layout with this
         * contract's code.
         */
        private Carteirinha[] carteirinha;

        public String getNome() {
            return nome;
        }

        public String getCodigo() {
            return codigo;
        }

        public Carteirinha[] getCarteirinha() {
            return carteirinha;
        }

        public ObjectNode getAcesso() {
            return acesso;
        }

        public Integer getStatus() {
            return status;
        }

        public List<AcessoV2> getAcessoV2() {
            return acessoV2;
        }
    }

    /**
     * Holds only NICKNAME, which getLayoutCarteirinha uses as the key to match server layouts.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Carteirinha implements Serializable {

        @JsonProperty("NICKNAME")
        private String nome;

        public String getNome() {
            return nome;
        }
    }

    /**
     * Contact agent from the reply, copied into LoginParsedTO. toJson and fromJson use the
     * annotated upper-case names, so a JSON string written by one can be read back by the other.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Agente implements Serializable {

        public static final String TAG = "Agente";

        @JsonProperty("NOME")
        private String nome;

        @JsonProperty("TELEFONE_1")
        private String telefone1;

        @JsonProperty("TELEFONE_2")
        private String telefone2;

        @JsonProperty("EMAIL")
        private String email;

        @JsonProperty("LINK_FOTO")
        private String imagem;

        @JsonProperty("TITULO_APRESENTACAO")
        private String tituloApresentacao;

        public String getNome() {
            return nome;
        }

        public String getTelefone1() {
            return telefone1;
        }

        public String getTelefone2() {
            return telefone2;
        }

        public String getEmail() {
            return email;
        }

        public String getImagem() {
            return imagem;
        }

        public String getTituloApresentacao() {
            return tituloApresentacao;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public void setTelefone1(String telefone1) {
            this.telefone1 = telefone1;
        }

        public void setTelefone2(String telefone2) {
            this.telefone2 = telefone2;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setImagem(String imagem) {
            this.imagem = imagem;
        }

        public void setTituloApresentacao(String tituloApresentacao) {
            this.tituloApresentacao = tituloApresentacao;
        }

        /**
         * A fresh default mapper writes the fields under their annotated names. The static TAG is
         * not serialized. Returns null if writing fails.
         */
        public String toJson() {

            ObjectMapper mapper = new ObjectMapper();
            try {
                return mapper.writeValueAsString(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Returns null, after printing the stack trace, when the text cannot be parsed. Unknown
         * keys are ignored because of the class annotation.
         */
        public static Agente fromJson(String json) {

            ObjectMapper mapper = new ObjectMapper();
            try {
                return mapper.readValue(json, Agente.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
