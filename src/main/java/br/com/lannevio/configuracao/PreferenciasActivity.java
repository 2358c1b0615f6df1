/*
 * Hosts the settings screen, whose fragment lists options, shows who is signed in and offers a
 * login or logout button. getFragment hands the activity's intent extras to Frag as its arguments.
 * Inside Frag, onCreateView builds the list before calling fillUser, because fillUser updates the
 * adapter and the list height. fillUser sets the logged flag, which then decides what the button
 * does and whether the biometrics offer appears. A local broadcast on the login action calls
 * fillUser again, and onDestroy removes that receiver and cancels any running logout or
 * login-check task.
 */
package br.com.lannevio.configuracao;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.AndroidUtils;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OperadoraTP;
import br.com.lannevio.lgpd.LgpdActivity;
import br.com.lannevio.lgpdterceiros.LgpdTerceirosActivity;
import br.com.lannevio.login.ProcessoLogout;
import br.com.lannevio.login.ProcessoVerificaLogin;
import br.com.lannevio.login.loginobrigatorio.LoginObrigatorioActivity;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.persistencia.dao.OperadoraDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.persistencia.po.OperadoraPO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.Biometria;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.DeviceHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.androidquery.AQuery;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bradebex.cassi.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class PreferenciasActivity extends ContainerFragActivity {

    /**
     * Bundle key under which redirecionar passes its origin value to the destination fragment.
     */
    public static String REDIRECIONAR_RELATAR_ERRO_PARAM = "parametroRedirecionarRelatarErroReact";
    public static String ALTERAR_CONTRATO_PARAM = "alterarContratoParam";

    @Override
    public String getActivityTitle() {
        return getString(R.string.configuracao);
    }

    @Override
    public FragmentExtended getFragment() {
        Frag frag = new Frag();
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Builds the push-registration payload from the given token, the operator ID from
     * CustomizacaoCliente and the user's notification preference. For example, if "pref_notify"
     * was never stored it defaults to true, so "liberado" is "s"; if the user turned it off it is
     * "n".
     */
    public static Map<String, String> buildNotifyConfiguration(Context context, String PNToken){
        CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(context);
        String idOper = customizacaoCliente.getIdOperadora();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean notificomePreference = preferences.getBoolean("pref_notify", true);
        Map<String, String> actionConf = new HashMap<>();
        actionConf.put("token", PNToken);
        actionConf.put("ope", idOper);
        actionConf.put("so", "android");
        actionConf.put("liberado", (notificomePreference) ? "s" : "n");
        return actionConf;
    }

    public static class Frag extends FragmentExtended {

        private View rootView;
        private BroadcastReceiver receiver;
        private PreferenciaAdapter adapter;
        /**
         * Written only by fillUser; the button listener reads it to choose logout or login, and
         * showAtivarBiometria reads it to gate the biometrics offer.
         */
        boolean logged = false;
        private ProcessoLogout processoLogout;
        private ProcessoVerificaLogin processoVerificaLogin;
        private ListView listView;
        private AnalyticsHelper analyticsHelper;
        private Executor executor;
        private BiometricPrompt biometricPrompt;
        private BiometricPrompt.PromptInfo promptInfo;
        private Biometria biometria;
        private CustomizacaoCliente customizacaoCliente;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            biometria = new Biometria();
            analyticsHelper = new AnalyticsHelper(getContext());
            analyticsHelper.trackScreen(R.string.configuracao);
            customizacaoCliente = new CustomizacaoCliente(getActivity());
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            // When the client does not use toolbar text, a custom view is set but the bar is
            // hidden, so nothing of it shows on this screen.
            if(actionBar != null && !customizacaoCliente.utilizaTextoToolbar()) {
                actionBar.setCustomView(R.layout.ly_dash_actionbar);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.hide();
            }
            // With a null parent and attachToRoot false, the root's layout params are not resolved
            // against the container.
            rootView = inflater.inflate(R.layout.ly_preferencia, null, false);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            AQuery aq = new AQuery(rootView);
            aq.id(R.id.button).clicked(getButtonListener());
            AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter's items must be Integer option codes; the cast throws for any
                    // other type, and codes with no case do nothing.
                    Integer selectedTipoPreferencia = (Integer) parent.getItemAtPosition(position);
                    NavController navController = null;
                    switch (selectedTipoPreferencia) {
                        case 5: // dados cadastrais
                            navController = Navigation.findNavController(view);
                            navController.navigate(R.id.componente_cadastral);
                            break;
                        case 10: // avaliar o app
                            rateApp();
                            break;
                        case 3: // relatar erro
                            // For the OperadoraTP.CASSI operator the error report goes to an
                            // in-app screen; for every other operator it is sent by email.
                            if(OperadoraTP.parseByCodigo(new CustomizacaoCliente(getContext()).getIdOperadora()) == OperadoraTP.CASSI){
                                redirecionar();
                            } else {
                                relatarErro();
                            }
                            break;
                        case 8: // LGPD
                            show(LgpdActivity.class);
                            break;
                        case 9: // LGPD terceiros
                            show(LgpdTerceirosActivity.class);
                            break;
                        case 7: // biometria
                            // The login-check task runs on the shared thread pool; the reference
                            // is kept so onDestroy can cancel it.
                            processoVerificaLogin = new ProcessoVerificaLogin(getActivity(), getFragmentManager(), FuncionalidadeTP.BIOMETRIAFACIAL);
                            processoVerificaLogin.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        case 2: // sobre
                            navController = Navigation.findNavController(rootView);
                            navController.navigate(PreferenciasActivity$FragDirections.actionConfigFragmentToSobreFragment());
                            break;
                        case 11: // perfil em libras
                            openUrl(customizacaoCliente.getUrlPerfilLibrasURL());
                            break;
                        case 6: // log
                            navController = Navigation.findNavController(rootView);
                            navController.navigate(PreferenciasActivity$FragDirections.actionConfigFragmentToLogFragment());
                            break;
                        case 4: // trocar senha
                            navController = Navigation.findNavController(rootView);
                            navController.navigate(PreferenciasActivity$FragDirections.actionConfigFragmentToTrocarSenhaFragment());
                            break;
                        default:
                            break;
                    }
                }
            };
            adapter = new PreferenciaAdapter(getActivity(), this);
            listView = (ListView) rootView.findViewById(android.R.id.list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(onItemClickListener);
            AndroidUtils.setListViewHeightBasedOnChildren(listView);

            if(customizacaoCliente.getUtilizacaSelecaoContratos()) {
                aq.id(R.id.layout_contrato).visible();
                aq.id(R.id.layout_contrato).clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NavController navController = Navigation.findNavController(rootView);
                        navController.navigate(R.id.contrato_selecionado_fragment);
                    }
                });
            }

            // onCreateView can run more than once on the same fragment instance, so the old
            // receiver is unregistered before a new one is made, leaving a single registration.
            if (receiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            }
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    fillUser();
                }
            };

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(Actions.getLoginAction()));

            // When the client does not use login, fillUser never runs, so logged stays false and
            // the biometrics offer below never shows.
            if(customizacaoCliente.getUtilizaLoginAsBoolean()) {
                fillUser();
            }else{
                aq.id(R.id.layout_login).gone();
            }

            // Must come after fillUser, because it reads the logged flag that fillUser sets.
            showAtivarBiometria();
            return rootView;
        }

        private Intent rateIntentForUrl(String url)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, "com.bradebex.cassi")));
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK : Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
            flags |= Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
            intent.addFlags(flags);
            return intent;
        }

        /**
         * Opens the URL in any app that handles browsable links; if none exists the exception is
         * caught and nothing happens.
         */
        private void openUrl(String url){
            try {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(marketIntent);

            }
            catch (ActivityNotFoundException e) {

            }
        }

        /**
         * Tries the market scheme first and falls back to the web store page when no app handles
         * it; the fallback start sits outside the try, so a second ActivityNotFoundException
         * propagates.
         */
        public void rateApp()
        {
            try
            {
                Intent rateIntent = rateIntentForUrl("market://details");
                startActivity(rateIntent);
            }
            catch (ActivityNotFoundException e)
            {
                Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
                startActivity(rateIntent);
            }
        }

        /**
         * The value travels as a Serializable String under REDIRECIONAR_RELATAR_ERRO_PARAM;
         * navigation starts from rootView, so the view must already be attached.
         */
        private void redirecionar(){
            Bundle bundle = new Bundle();
            bundle.putSerializable(REDIRECIONAR_RELATAR_ERRO_PARAM, "erros_app_cassi");
            NavController navController = Navigation.findNavController(rootView);
            navController.navigate(R.id.fale_com_cassi_fragment, bundle);
        }

        /**
         * Picks the recipient by priority: the client's support email when it is non-null and
         * non-empty, otherwise the operator record's email when present, which may still be empty.
         * With neither, a toast is shown and no email is built.
         */
        private void relatarErro() {
            OperadoraDAO operadoraDAO = new OperadoraDAO(getContext());
            OperadoraPO operadoraPO = operadoraDAO.find();
            String emailOperadora = null;
            if(customizacaoCliente != null && customizacaoCliente.getEmailSuporte() != null && !customizacaoCliente.getEmailSuporte().isEmpty()) {
                emailOperadora = customizacaoCliente.getEmailSuporte();
            } else if(operadoraPO != null && operadoraPO.getOperadoraTO() != null && operadoraPO.getOperadoraTO().getEmail() != null) {
                emailOperadora = operadoraPO.getOperadoraTO().getEmail();
            }
            if(emailOperadora != null){
                String titulo = getString(R.string.relatar_erro_subject, getString(R.string.app_name));
                GrupoFamiliaDAO grupoFamiliaDAO = new GrupoFamiliaDAO(getActivity());
                GrupoFamiliaTO login = grupoFamiliaDAO.findLogado();
                // The body is the client's template text, then a separator line, then the
                // signed-in member's fields, each added only when it is not blank, and finally the
                // device and app versions.
                String textoEmail = customizacaoCliente.getTxtRelatarErroEmailTermosUsoGeral();
                textoEmail += "\n\n\n ---------------------------------------------------------------------------\n";
                if (login != null) {
                    textoEmail += "Nome: " + login.getNome() + "\n\n";
                    if(StringHelper.isNotBlank(login.getMatricula())) {
                        textoEmail += "Matrícula: " + login.getMatricula() + "\n\n";
                    }
                    // login.getLoginTO() is used without a null check, so a logged member is
                    // expected to carry login data.
                    if(StringHelper.isNotBlank(login.getLoginTO().getTEL())) {
                        textoEmail += "Telefone: " + login.getLoginTO().getTEL() + "\n\n";
                    }
                    if(StringHelper.isNotBlank(login.getLoginTO().getTEL_CELULAR())) {
                        textoEmail += "Celular: " + login.getLoginTO().getTEL_CELULAR() + "\n\n";
                    }
                    if(StringHelper.isNotBlank(login.getEmail())) {
                        textoEmail += "E-mail: " + login.getEmail() + "\n\n";
                    }
                }
                textoEmail += "Versão Android: " + DeviceHelper.getDeviceInfo() + "\n\n";
                textoEmail += "Versão do App: " + DeviceHelper.getAppVersion(getActivity());
                sendErrorReportViaEmail(emailOperadora, titulo, textoEmail, getActivity());
            }
            else{
                toastResource(R.string.nao_eh_possivel_mandar_email_operadora);
            }
        }

        /**
         * Resets the user block from the stored user. With no user, the name stays the visitor
         * string, the contract row is hidden and the button becomes the primary "enter" style.
         * With a user, it becomes the secondary logout style and the name is coalesced to "" when
         * null.
         */
        private void fillUser() {
            AQuery aq = new AQuery(rootView);
            String nome;

            nome = rootView.getContext().getString(R.string.visitante);
            UsuarioTO usuarioLogado = new UsuarioDAO(rootView.getContext()).findUsuario();

            if(usuarioLogado != null){
                logged = true;

                if(customizacaoCliente.getUtilizacaSelecaoContratos()) {
                    aq.id(R.id.layout_contrato).visible();
                }
                Resources res = rootView.getResources();
                aq.id(R.id.button).background(R.drawable.botao_secundario).text(R.string.efetuar_logout).textColor(res.getColor(android.R.color.black));
                nome = StringHelper.coalesce(usuarioLogado.getNome(), "");
                aq.id(R.id.textview_warning).text(R.string.logout_warning);
            }else{
                logged = false;
                aq.id(R.id.layout_contrato).gone();
                Resources res = rootView.getResources();
                aq.id(R.id.button).background(R.drawable.botao_primario).text(R.string.entrar_matricula).textColor(res.getColor(android.R.color.white));
                aq.id(R.id.textview_warning).text(customizacaoCliente.getLabelWarningLogin());
            }
            // The adapter learns the real logged state only when password change is enabled;
            // otherwise it always receives false. For example, a signed-in user on a client
            // without password change still sees the logout button, while the adapter is told
            // false.
            if(customizacaoCliente.getUtilizaTrocaSenha()){
                adapter.setLogado(logged);
            }else{
                adapter.setLogado(false);
            }
            // Recomputed because the adapter's rows can change with the logged state.
            AndroidUtils.setListViewHeightBasedOnChildren(listView);

            aq.id(R.id.textview_bemvindo).text(rootView.getContext().getString(R.string.acessando_como_, nome));
        }

        /**
         * The choice is made at click time from logged, so a login broadcast that refreshes the
         * block also changes what the next click does.
         */
        View.OnClickListener getButtonListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (logged) {
                        processoLogout = new ProcessoLogout(getFragmentManager(), getContext()) {

                            @Override
                            protected void onPostExecute(Boolean sucesso) {
                                super.onPostExecute(sucesso);
                                if (sucesso && !isCancelled() && customizacaoCliente.getUtilizaLoginObrigatorioAsBoolean()) {
                                    Intent intent = new Intent(getActivity(), LoginObrigatorioActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }
                        };
                        // The chat item is hidden right after the task starts, before its result
                        // is known; the host activity's layout must contain the bottom_navigation
                        // view.
                        AsynctaskHelper.executeAsyncTask(processoLogout, new UsuarioTO[0]);

                        BottomNavigationView bottomNavigationView = (BottomNavigationView) getActivity().findViewById(R.id.bottom_navigation);
                        bottomNavigationView.getMenu().findItem(R.id.chat_fragment).setVisible(false);

                    } else {
                        NavController navController = Navigation.findNavController(rootView);
                        navController.navigate(PreferenciasActivity$FragDirections.actionConfigFragmentToLoginFragment());
                    }
                }
            };
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            if (this.processoLogout != null) {
                processoLogout.cancel(true);
            }
            if(this.processoVerificaLogin != null){
                processoVerificaLogin.cancel(true);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // The launch flag is cleared before the check, so availability is checked and stored
            // once for each time the flag is set.
            if(biometria != null && biometria.getBiometriaConfigLaunch(getContext())){
                biometria.setBiometriaConfigLaunch(false, getContext());
                boolean biometriaValida = biometria.verificaBiometriaDisponivel(false, getContext(), getActivity());
                biometria.setBiometria(biometriaValida, getContext());
            }
        }

        /**
         * The offer appears only when all four conditions hold: a user is logged in, asking is
         * still enabled, biometrics is available, and it is not yet turned on.
         */
        private void showAtivarBiometria(){

            if(logged
                && biometria.getPerguntarBiometria(getContext())
                && biometria.verificaBiometriaDisponivel(false, getContext(), getActivity())
                && !biometria.getBiometria(getContext()))
            {
                adapter.showPerguntaBiometria();
            }
        }

    }
}
