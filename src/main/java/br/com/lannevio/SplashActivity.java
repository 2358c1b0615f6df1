/*
 * Runs the app's splash screen. It starts crash monitoring, refuses to start on an emulator or a
 * rooted device, and can put a biometric or device-credential prompt in front of the app. It then
 * runs a configuration task and routes to the dashboard or to the mandatory login screen. onCreate
 * only builds the prompt. onResumeFragments either shows the prompt, whose success callback calls
 * startApp, or calls startApp directly. startApp branches on the "pref_configurado" preference and
 * on connectivity. The handler and the three task fields are shared between startApp and
 * onDestroy, which cancels whatever is still pending.
 */
package br.com.lannevio;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.contato.ProcessoContato;
import br.com.lannevio.contato.ProcessoOperadora;
import br.com.lannevio.dashboard.DashboardActivity;
import br.com.lannevio.guia.plano.ProcessoPlano;
import br.com.lannevio.login.AlertInvalidVersion;
import br.com.lannevio.login.ProcessoVerificaLogin;
import br.com.lannevio.login.loginobrigatorio.LoginObrigatorioActivity;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.persistencia.dao.PesquisaDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.persistencia.po.CriterioPesquisaPO;
import br.com.lannevio.to.CriterioPesquisaTO;
import br.com.lannevio.to.OperadoraTO;
import br.com.lannevio.to.PlanoTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.Biometria;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.Security;

import com.dynatrace.android.agent.Dynatrace;
import com.dynatrace.android.agent.conf.Configuration;
import com.dynatrace.android.agent.conf.DynatraceConfigurationBuilder;
import com.bradebex.cassi.R;

import java.util.concurrent.Executor;

public class SplashActivity extends ActivityExtended {

    /**
     * Milliseconds to wait before navigating after a successful first configuration. The other
     * paths use their own local 1000 ms value.
     */
    private final long timeDelay = 1000;
    /**
     * Holds the most recently created Handler. Every delayed navigation replaces it, and onDestroy
     * clears the pending runnables of this instance.
     */
    Handler handler;
    boolean isActive = true;
    /**
     * The three task references are kept so that a new run can cancel the previous one and
     * onDestroy can cancel all of them.
     */
    private ProcessoConfiguracao processoConfiguracao;
    private ProcessoOperadora processoOperadora;
    private ProcessoContato processoContato;
    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    /**
     * True when the next onResumeFragments may show the prompt. It is cleared while the prompt is
     * up and set again by onCreate, onBackPressed and an authentication error.
     */
    private boolean biometriaOnResume;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Monitoring starts before the device checks, so it is already running when either check
        // throws.
        Configuration config = new DynatraceConfigurationBuilder("YOUR_DYNATRACE_APP_ID", "https://beacon.example/mbeacon")
                .withCrashReporting(true)
                .buildConfiguration();
        Dynatrace.startup(this, config);

        Security security = new Security();

        // Throwing before super.onCreate aborts creation, so the activity crashes instead of
        // showing the splash on an emulator or a rooted device.
        if (security.isEmulator()) {
            throw new RuntimeException("this is an emulator");
        } else if (security.isRooted(getContext())) {
            throw new RuntimeException("Device Rooted");
        }

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.ly_splash);


        // Arms the prompt for the first onResumeFragments after creation.
        biometriaOnResume = true;

        // Only builds the prompt objects here, because BiometricPrompt has to be created during
        // onCreate. The prompt is shown later, from onResumeFragments.
        openBiometria();


    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Re-arms the prompt so the next resume asks for authentication again.
        biometriaOnResume = true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the pending runnables stops a delayed startActivity and finish from running on
        // a destroyed activity.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        if (this.processoConfiguracao != null) {
            // With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no
            // navigation or dialog follows from these tasks.
            this.processoConfiguracao.cancel(true);
        }

        if (this.processoOperadora != null) {
            this.processoOperadora.cancel(true);
        }

        if (this.processoContato != null) {
            this.processoContato.cancel(true);
        }

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // A user counts as logged in when the family-group DAO returns a logged-in record.
        boolean logado;
        try {
            GrupoFamiliaDAO dao = new GrupoFamiliaDAO(getContext());
            logado = (dao.findLogado() != null);
        } catch (Exception e) {
            // Any exception while reading the group counts as not logged in, so the app continues
            // without the prompt.
            logado = false;
        }

        Biometria checaBiometria = new Biometria();

        // The prompt is shown only when all four checks hold: the flag is armed, a logged-in group
        // exists, and both Biometria checks return true for this context.
        if (biometriaOnResume && logado && checaBiometria.getBiometria(getContext()) && checaBiometria.verificaBiometriaAtiva(getContext())) {
            // promptInfo stays null below API 23, so those devices skip the prompt and go straight
            // to startApp.
            if (biometricPrompt != null && promptInfo != null) {
                // Cleared while the prompt is showing so a resume does not prompt again; onCreate,
                // onBackPressed and an authentication error set it back to true.
                biometriaOnResume = false;
                biometricPrompt.authenticate(promptInfo);
                // Returning here leaves navigation to onAuthenticationSucceeded, so startApp runs
                // only after the user authenticates.
                return;
            }
        }

        // Runs on every resume where the prompt is not shown. Each call cancels and restarts the
        // configuration task.
        startApp();

    }

    private void openBiometria() {

        // The main executor delivers the callbacks on the UI thread, so startApp can commit
        // fragment transactions from them.
        executor = ContextCompat.getMainExecutor(this);

        biometricPrompt = new BiometricPrompt(SplashActivity.this,
                executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                                              @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // An error, such as the user dismissing the prompt, navigates nowhere. It only
                // re-arms the flag so the next resume prompts again.
                biometriaOnResume = true;
            }

            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                startApp();
            }

            @Override
            public void onAuthenticationFailed() {
                // A rejected attempt leaves the prompt open for another try and changes no state.
                super.onAuthenticationFailed();
            }
        });

        // Chosen by API level. From API 30, strong biometrics or the device credential are allowed
        // through setAllowedAuthenticators. API 29 takes the middle branch and APIs 23 to 28 take
        // the last one, and both of these use setDeviceCredentialAllowed. Below API 23 no
        // promptInfo is built.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Autenticação")
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL)
                    .setConfirmationRequired(true)
                    .build();

        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Autenticação")
                    .setDeviceCredentialAllowed(true)
                    .setConfirmationRequired(true)
                    .build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Autenticação")
                    .setDeviceCredentialAllowed(true)
                    .setConfirmationRequired(true)
                    .build();
        }

    }

    /**
     * Picks one of three paths: first access while offline shows a dialog, first access while
     * online runs the configuration with a progress dialog, and an already configured app runs it
     * silently and then checks the stored login.
     */
    private void startApp() {

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Stays false until a first configuration returns 1, which is when it is written below.
        boolean bConfigurado = preferences.getBoolean("pref_configurado", false);

        /*Ira entrar aqui apenas no primeiro acesso*/
        if (!bConfigurado && !FragmentExtended.isOnline(this)) {

            // The only way forward is the positive button, which finishes the splash. The app
            // stays unconfigured until it is next opened while online.
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(R.string.informacao, R.string.fisrt_access_offline);
            alertDialogFragment.setOnClickPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            getSupportFragmentManager().beginTransaction().add(alertDialogFragment, "AlertDialogFragment").commit();

        } else if (!bConfigurado && FragmentExtended.isOnline(this)) {

            // Cancels an earlier run so that two configuration tasks never race to navigate.
            if (SplashActivity.this.processoConfiguracao != null) {
                SplashActivity.this.processoConfiguracao.cancel(true);
            }
            SplashActivity.this.processoConfiguracao = new ProcessoConfiguracao(this, getSupportFragmentManager()) {

                @Override
                protected void onPostExecute(Integer success) {
                    super.onPostExecute(success);

                    if (isCancelled()) {
                        return;

                    } else {
                        // Removes the progress dialog only while it is attached and visible.
                        // commitAllowingStateLoss is used because the result can arrive after the
                        // activity has saved its state.
                        if (this.progress != null && this.progress.getActivity() != null && this.progress.isVisible()) {
                            getSupportFragmentManager().beginTransaction().remove(this.progress).commitAllowingStateLoss();
                        }

                        // Result codes: 1 stores the flag and navigates, 2 shows the
                        // invalid-version dialog, 0 shows the offline dialog and 3 shows the
                        // not-found dialog. Any other value does nothing and leaves the splash on
                        // screen.
                        switch (success) {
                            case 1: //SUCCESS
                                // The flag is written before the follow-up tasks start, so the
                                // next launch takes the configured path even if those tasks fail.
                                SharedPreferences.Editor edit = preferences.edit();
                                edit.putBoolean("pref_configurado", true);
                                edit.apply();

                                SplashActivity.this.processoOperadora = new ProcessoOperadora(SplashActivity.this) {
                                    @Override
                                    protected void onPostExecute(OperadoraTO operadoraTO) {
                                        // A null operator shows a toast and ends the whole process
                                        // after 2000 ms. A found operator is handed to the
                                        // superclass.
                                        if (operadoraTO == null) {
                                            toast(getString(R.string.operadora_nao_encontradao));
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    System.exit(0);
                                                }
                                            }, 2000);
                                        } else {
                                            super.onPostExecute(operadoraTO);
                                        }
                                    }



                                    @Override
                                    public boolean getShowProgress() {
                                        return false;
                                    }

                                };

                                // The operator, contact and plan tasks run alongside each other.
                                // The delayed navigation below does not wait for any of them.
                                AsynctaskHelper.executeAsyncTask(SplashActivity.this.processoOperadora);

                                iniciaProcessoContato(preferences);

                                //Buscar plano primeira vez que abrir o app
                                CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(SplashActivity.this);

                                // The plan list is fetched only when mandatory login is off.
                                if (!customizacaoCliente.getUtilizaLoginObrigatorioAsBoolean()) {

                                    new ProcessoPlano(SplashActivity.this, customizacaoCliente) {
                                        @Override
                                        protected void onPostExecute(Boolean result) {
                                            super.onPostExecute(result);

                                            try {
                                                if (result) {
                                                    // A plan is stored only when exactly one comes back.
                                                    // For example, a single plan produces a search
                                                    // criterion with that plan's description and legacy
                                                    // code, while zero or two plans store nothing.
                                                    if (itens.size() == 1) {

                                                        PlanoTO plano = itens.get(0);
                                                        CriterioPesquisaTO criterioPesquisa = new CriterioPesquisaTO();
                                                        criterioPesquisa.setNmPlano(plano.getDescricao());
                                                        criterioPesquisa.setIdPlano(plano.getCodigo_legado());
                                                        new PesquisaDAO(SplashActivity.this.getContext()).createOrUpdate(new CriterioPesquisaPO(criterioPesquisa));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // Any failure while saving the criterion is logged
                                                // and the splash continues.
                                                LogHelper.log(e);
                                            }
                                        }
                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                }

                                Intent intent;

                                // Mandatory login is shown unless the user already entered as a
                                // visitor. For example, mandatory login on with the visitor flag
                                // false goes to LoginObrigatorioActivity, and either setting
                                // changed goes to DashboardActivity.
                                if (customizacaoCliente.getUtilizaLoginObrigatorioAsBoolean() && !preferences.getBoolean("login.entrou_como_visitante", false)) {
                                    intent = new Intent(SplashActivity.this, LoginObrigatorioActivity.class);
                                } else {
                                    intent = new Intent(SplashActivity.this, DashboardActivity.class);
                                }


                                // The launch extras, such as a notification payload, are passed on
                                // to the next screen.
                                if (getIntent().getExtras() != null) {
                                    intent.putExtras(getIntent().getExtras());
                                }

                                final Intent finalIntent = intent;

                                // The new Handler is stored in the field so onDestroy can cancel
                                // this navigation. After timeDelay (1000 ms) it starts the next
                                // screen and finishes the splash.
                                handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(finalIntent);
                                        finish();
                                    }
                                }, timeDelay);

                                break;

                            case 2:
                                // Code 2 shows the invalid-version dialog and does not navigate.
                                AlertDialogFragment dialogFragment = AlertInvalidVersion.getIntance(SplashActivity.this);
                                getSupportFragmentManager().beginTransaction().add(dialogFragment, "invalidVersion").commitAllowingStateLoss();

                                break;
                            case 0:
                                // Code 0 shows the same first-access offline dialog, whose button
                                // finishes the splash.
                                AlertDialogFragment offlineDialogFragment = AlertDialogFragment.newInstance(R.string.informacao, R.string.fisrt_access_offline);
                                offlineDialogFragment.setOnClickPositiveListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });

                                getSupportFragmentManager().beginTransaction().add(offlineDialogFragment, "AlertDialogFragment").commitAllowingStateLoss();
                                break;
                            case 3:
                                // Code 3 shows the not-found dialog, whose button finishes the
                                // splash.
                                AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(R.string.informacao, R.string.first_access_not_found);
                                alertDialogFragment.setOnClickPositiveListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });

                                getSupportFragmentManager().beginTransaction().add(alertDialogFragment, "AlertDialogFragment").commitAllowingStateLoss();
                                break;
                        }
                    }
                }

                @Override
                public boolean getShowProgress() {
                    return true;
                }
            };
            SplashActivity.this.processoConfiguracao.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {

            if (SplashActivity.this.processoConfiguracao != null) {
                SplashActivity.this.processoConfiguracao.cancel(true);
            }

            // Already configured: the configuration task runs without a progress dialog and the
            // app continues from its result.
            SplashActivity.this.processoConfiguracao = new ProcessoConfiguracao(this, getSupportFragmentManager()) {

                @Override
                protected void onPostExecute(Integer success) {

                    // Code 2 is only announced through a local broadcast of the invalidation
                    // action. It does not navigate here.
                    if (success.intValue() == 2) {
                        LocalBroadcastManager.getInstance(SplashActivity.this.getContext())
                                .sendBroadcast(new Intent(Actions.getInvalidationVersion()));
                    }

                    // Codes 1 and 3 both continue the launch. Codes 0 and 2 leave the splash on
                    // screen.
                    if (success.intValue() == 1 || success.intValue() == 3) {

                        if (SplashActivity.this.processoOperadora != null) {
                            SplashActivity.this.processoOperadora.cancel(true);
                        }

                        // Unlike the first-access variant, a null operator is passed straight to
                        // the superclass and does not end the process.
                        SplashActivity.this.processoOperadora = new ProcessoOperadora(SplashActivity.this) {
                            @Override
                            protected void onPostExecute(OperadoraTO operadoraTO) {
                                super.onPostExecute(operadoraTO);
                            }

                            @Override
                            public boolean getShowProgress() {
                                return false;
                            }

                        };
                        AsynctaskHelper.executeAsyncTask(SplashActivity.this.processoOperadora);

                        iniciaProcessoContato(preferences);

                        UsuarioDAO usuarioDAO = new UsuarioDAO(SplashActivity.this);
                        // When a user is stored, a login check decides the route. Without one,
                        // routing depends on mandatory login and the visitor flag.
                        final UsuarioTO usuarioTO = usuarioDAO.findUsuario();
                        if (usuarioTO != null) {

                            // The stored user is passed as the task parameter, and the check
                            // targets the dashboard feature.
                            new ProcessoVerificaLogin(SplashActivity.this, getSupportFragmentManager(), FuncionalidadeTP.DASHBOARD, true) {
                                @Override
                                protected void onPostExecute(Boolean aBoolean) {

                                    if (!isCancelled()) {


                                        // Removes the loading dialog, found by its tag, before any
                                        // navigation or error dialog is shown.
                                        Fragment dialogCarregando = (Fragment) fm.findFragmentByTag("DialogCarregando");
                                        if (dialogCarregando != null) {
                                            fm.beginTransaction()
                                                    .remove(dialogCarregando)
                                                    .commitAllowingStateLoss();

                                        }

                                        // A successful check goes to the dashboard with CLEAR_TOP.
                                        // If there are launch extras, they are copied over and the
                                        // push flag is set.
                                        if (aBoolean) {


                                            Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                            long tempoDelay = 1000;

                                            if (getIntent().getExtras() != null) {
                                                intent.putExtras(getIntent().getExtras());
                                                openPush();
                                            }

                                            final Intent finalIntent = intent;

                                            handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startActivity(finalIntent);
                                                    finish();
                                                }
                                            }, (getIntent().getExtras() != null && getIntent().hasExtra("openFuncionalidadePara")) ? 0 : tempoDelay);


                                        } else if (retorno != null && retorno.getStatus()) {

                                            AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(R.string.informacao, R.string.falha_acesso_servidor);
                                            fm.beginTransaction().add(alertDialogFragment, "AlertDialogFragment").commitAllowingStateLoss();

                                        } else if (this.customizacaoCliente.getUtilizaLoginObrigatorioAsBoolean()) {

                                            // With mandatory login on, the login screen opens with
                                            // the target feature in "login.redirect". The splash
                                            // itself is not finished here.
                                            Intent loginIntent = new Intent(activityExtended, LoginObrigatorioActivity.class);
                                            loginIntent.putExtra("login.redirect", funcionalidadeTP);

                                            activityExtended.startActivity(loginIntent);
                                        } else {

                                            // Otherwise the dashboard opens with
                                            // "redirectLoginDashboard" set.
                                            Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);
                                            intent.putExtra("redirectLoginDashboard", true);
                                            activityExtended.startActivity(intent);

                                        }
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, usuarioTO);
                        } else {

                            CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(SplashActivity.this);

                            // Defaults to the dashboard. It changes to the login screen only when
                            // mandatory login is on and one of the two conditions below holds.
                            Class classePara = DashboardActivity.class;

                            if (customizacaoCliente.getUtilizaLoginObrigatorioAsBoolean()) {
                                // A launch that asks for a specific feature always goes through
                                // the login screen when login is mandatory.
                                if (getIntent().getExtras() != null && getIntent().hasExtra("openFuncionalidadePara")) {
                                    classePara = LoginObrigatorioActivity.class;
                                } else if (usuarioDAO.findUsuario() == null && !preferences.getBoolean("login.entrou_como_visitante", false)) {
                                    classePara = LoginObrigatorioActivity.class;
                                } else {

                                    // In this branch a login check with the user read here runs
                                    // after 1000 ms and then finishes the splash. classePara stays
                                    // DashboardActivity, so the navigation below is also posted.
                                    final UsuarioTO usuariToAutoLogin = usuarioDAO.findUsuario();

                                    handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            new ProcessoVerificaLogin(SplashActivity.this, getSupportFragmentManager(), FuncionalidadeTP.DASHBOARD).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, usuariToAutoLogin);
                                            finish();
                                        }
                                    }, 1000);

                                }
                            }


                            Intent intent = new Intent(SplashActivity.this, classePara);
                            // CLEAR_TOP is added to the target screen, and the extras and delay
                            // rule are the same as in the stored-user path.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            long tempoDelay = 1000;

                            if (getIntent().getExtras() != null) {
                                intent.putExtras(getIntent().getExtras());
                                openPush();
                            }

                            final Intent finalIntent = intent;

                            handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(finalIntent);
                                    finish();
                                }
                            }, (getIntent().getExtras() != null && getIntent().hasExtra("openFuncionalidadePara")) ? 0 : tempoDelay);


                        }
                    }
                }

                @Override
                public boolean getShowProgress() {
                    return false;
                }
            };
            AsynctaskHelper.executeAsyncTask(SplashActivity.this.processoConfiguracao);

        }
    }

    /**
     * Marks that the dashboard was opened from launch extras.
     */
    private void openPush() {

        SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor edit = myPref.edit();
        // The value is saved as the string "true", not as a boolean, so it has to be read with
        // getString.
        edit.putString("open_push_dash", "true");
        edit.apply();

    }

    /**
     * Starts the contact download only while "pref_cache_contatos" is false, cancelling any
     * earlier contact task first.
     */
    private void iniciaProcessoContato(SharedPreferences preferences) {
        if (!preferences.getBoolean("pref_cache_contatos", false)) {
            if (SplashActivity.this.processoContato != null) {
                SplashActivity.this.processoContato.cancel(true);
            }
            SplashActivity.this.processoContato = new ProcessoContato(this);
            AsynctaskHelper.executeAsyncTask(SplashActivity.this.processoContato);
        }
    }

}
