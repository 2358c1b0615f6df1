/*
 * Builds and runs the username-and-password login screen, with an optional biometric shortcut that
 * decrypts a stored password. onCreateView shapes the form from CustomizacaoCliente settings and
 * may redirect straight away when a user is already stored. Login attempts go through
 * realizaLogin, which checks the fields and then starts ProcessoLoginUsuarioSenha to post the
 * credentials. Its result reaches retornoFatore, which either navigates to the two-factor
 * destination with the credentials or hands them to ProcessoLogin. The fields loginUsuario,
 * loginSenha and loginBiometria carry one attempt between these steps. The flags ignoraTermoDeUso
 * and onLoad hold the state of the terms-of-use lookup that updateButton and the login watcher
 * read.
 */
package br.com.lannevio.login.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.FieldHelper;
import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.lgpd.LgpdActivity;
import br.com.lannevio.lgpd.ProcessoRetornaTermoAceiteNovo;
import br.com.lannevio.login.ProcessoLogin;
import br.com.lannevio.login.doisfatores.model.Fatores;
import br.com.lannevio.login.doisfatores.model.RetornoSemListaGenericWS;
import br.com.lannevio.login.doisfatores.model.UsuarioSenha;
import br.com.lannevio.login.doisfatores.viewmodel.DoisFatoresViewModel;
import br.com.lannevio.login.primeiroacesso.PrimeiroAcessoActivity;
import br.com.lannevio.login.recuperarmatricula.RecuperarMatriculaActivity;
import br.com.lannevio.login.recuperarsenha.RecuperarSenhaActivity;
import br.com.lannevio.mosia.InicializadorMosia;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.CriticaTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.Biometria;
import br.com.lannevio.util.CiphertextWrapper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.textfield.TextInputLayout;
import com.bradebex.cassi.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;

public class LoginUsuarioSenhaFrag extends LoginFrag {
    /**
     * Passed as the tag argument of RequestHelper.post for the login request.
     */
    private static final String TAG = "LoginUsuarioSenhaFragDoisFatores";
    protected EditText campoSenha;

    /**
     * These three views are only assigned in setTermoDeUso when the terms-of-use setting is on;
     * otherwise they stay null, and validaTermoDeUsoCpf, realizaLogin and updateButton check for
     * that.
     */
    private View layoutTermoDeUso;
    private CheckBox checkTermo;
    private TextView linkTermoDeUso;
    /**
     * Holds the latest terms lookup so that starting a new one can cancel the one still running.
     */
    private ProcessoRetornaTermoAceiteNovo processoRetornaTermoAceiteNovo;
    /**
     * Created in onViewCreated, after onCreateView has already built the form.
     */
    private DoisFatoresViewModel viewModel;

    /**
     * The login task for the current attempt; realizaLogin cancels it before replacing it, so only
     * the newest attempt delivers a result.
     */
    private ProcessoLoginUsuarioSenha processoLoginUsuarioSenha;
    private View viewProgress;
    /**
     * Credentials of the last attempt that passed validation; the background task, the two-factor
     * observer and retornoFatore all read these rather than the fields, so later edits do not
     * change an attempt in flight.
     */
    private String loginUsuario, loginSenha;
    /**
     * True when the password came from biometric decryption rather than the password field; it
     * skips the terms check, adds LG_TYPE to the request and changes how biometric preferences are
     * saved.
     */
    private boolean loginBiometria = false;
    /**
     * Set by the terms lookup when the server allows the terms to be skipped for this login; it
     * overrides the checkbox in realizaLogin and updateButton.
     */
    private boolean ignoraTermoDeUso = false;
    /**
     * Guard for the login watcher: true while a lookup started by typing is running, so further
     * keystrokes do not start more lookups; the lookup callback sets it back to false.
     */
    private boolean onLoad = false;
    private NavController navController;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        new AnalyticsHelper(getActivity()).trackScreen(R.string.login);


        customizacaoCliente = new CustomizacaoCliente(getActivity());
        viewPrincipal = inflater.inflate(R.layout.ly_login_usuario_senha, null);
        viewProgress = viewPrincipal.findViewById(R.id.progress);
        // The controller of the activity's layoutFrag container; the two-factor navigation in
        // setupObserver and retornoFatore depends on it.
        navController = Navigation.findNavController(getActivity(),R.id.layoutFrag);

        // Funcionalidade deve ser chamada após login
        redirectFuncionalidade = null;
        if (getArguments() != null && getArguments().getSerializable("login.redirect") != null) {
            redirectFuncionalidade = (FuncionalidadeTP) getArguments().getSerializable("login.redirect");
        }

        // Login automatico
        UsuarioDAO usuarioDAO = new UsuarioDAO(getContext());
        // Automatic continuation: with a stored user and a redirect argument, the target screen is
        // opened and this activity finished. With a stored user but no redirect, nothing happens
        // here and the form is built as usual.
        boolean possuiUsuario = usuarioDAO.findUsuario() != null; //Verifica se há um usuário logado no momento
        if(possuiUsuario) {
            try {
                if (redirectFuncionalidade != null) {
                    if (redirectFuncionalidade == FuncionalidadeTP.MOSIA_CHAT){
                        InicializadorMosia inicializaMosia = new InicializadorMosia();
                        inicializaMosia.iniciaFuncionalidade(getContext(), getArguments());
                    } else {
                        Intent intentFuncionalidade = new Intent(getContext(), redirectFuncionalidade.getFuncionalidadeClazz(getContext()));
                        // For MOSIA_TELECARE with an idRegistroParam argument, the class-based
                        // intent is replaced by an ACTION_VIEW of that URI, limited to the browser
                        // package set here; the arguments are still copied as extras below.
                        if (redirectFuncionalidade == FuncionalidadeTP.MOSIA_TELECARE && getArguments() != null && getArguments().containsKey("idRegistroParam")) {
                            intentFuncionalidade = new Intent(Intent.ACTION_VIEW);
                            intentFuncionalidade.setPackage("com.android.chrome");
                            intentFuncionalidade.setData(Uri.parse(getArguments().getString("idRegistroParam")));
                        }
                        if (getArguments() != null) {
                            intentFuncionalidade.putExtras(getArguments());
                        }
                        startActivity(intentFuncionalidade);
                    }
                    // Finishing the activity keeps the login screen from staying behind the screen
                    // that was just opened.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            } catch (Exception e){
                LogHelper.log(e);
                LogHelper.log("funcionalidade ", "= "+ redirectFuncionalidade.getFuncionalidadeClazz(getActivity()));
            }
        }

        ((TextView) viewPrincipal.findViewById(R.id.textview_warning)).setText(customizacaoCliente.getLabelWarningLogin());

        campoLogin = (EditText) viewPrincipal.findViewById(R.id.edittext_matricula);

        // Insere a mascara no campo.
        if (StringHelper.isNotBlank(customizacaoCliente.getLoginMascara())) {
            FieldHelper.insertMask(customizacaoCliente.getLoginMascara(), campoLogin);
        }

        // Preenche o ultimo login no campo.
        String lastLogin = StringHelper.coalesce(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("pref_last_login", null), customizacaoCliente.getDemoUser());
        campoLogin.setText(lastLogin);

        campoLoginInputLayout = (TextInputLayout) viewPrincipal.findViewById(R.id.textinputlauout_matricula);
        campoLoginInputLayout.setHint(customizacaoCliente.getHintLogin());

        // Only the raw input type changes, which affects the keyboard offered and not which
        // characters are accepted.
        if (customizacaoCliente.getUtilizaSomenteNumeroNoLogin()) {
            campoLogin.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }

        campoSenha = (EditText) viewPrincipal.findViewById(R.id.edittext_senha);
        // Prefills the demo password from the customization, the same way lastLogin can come from
        // the demo user.
        campoSenha.setText(customizacaoCliente.getDemoPsw());
        // Every password edit recomputes the button's opacity through updateButton.
        TextWatcher textWatcherSenha = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                updateButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };

        TextWatcher textWatcherLogin = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // A lookup starts only when the unmasked login has exactly 11 characters and none
                // is running. Once it has started, the button is refreshed by the lookup callback,
                // not by this watcher.
                if(!onLoad) {
                    String cpf = campoLogin.getText().toString();
                    cpf = FieldHelper.unmask(cpf);
                    if (cpf.length() == 11) {
                        onLoad = true;
                        validaTermoDeUsoCpf(layoutTermoDeUso, linkTermoDeUso, FieldHelper.unmask(campoLogin.getText().toString()));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };
        // Attached only after both fields were prefilled, so the setText calls above do not
        // trigger either watcher.
        campoLogin.addTextChangedListener(textWatcherLogin);
        campoSenha.addTextChangedListener(textWatcherSenha);

        campoSenhaInputLayout = (TextInputLayout) viewPrincipal.findViewById(R.id.textinputlauout_senha);
        campoSenhaInputLayout.setHint(customizacaoCliente.getHintSenha());

        campoSenha.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Go key acts like the button only when both fields are filled; returning
                // false leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (!FieldHelper.isBlank(campoSenha) && !FieldHelper.isBlank(campoLogin)) {
                        acessar.callOnClick();
                    }
                }
                return false;
            }
        });

        CheckBox mostrarSenha = (CheckBox) viewPrincipal.findViewById(R.id.mostrar_senha);

        // Checked for null because the show-password checkbox is looked up by id and may be
        // missing from the layout.
        if (mostrarSenha != null) {
            mostrarSenha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        campoSenha.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        campoSenha.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                    // Mantém o cursor no fim e a mesma fonte ao trocar o tipo de entrada
                    campoSenha.setSelection(campoSenha.getText().length());
                    campoSenha.setTypeface(Typeface.SANS_SERIF);
                }
            });
        }

        acessar = (Button) viewPrincipal.findViewById(R.id.button);
        acessar.setText(customizacaoCliente.getTxtBotaoLogin());
        // The button stays clickable even when it looks disabled; realizaLogin does the real
        // checks. An empty argument means the password is read from the field.
        acessar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                realizaLogin("");
            }
        });


        // Each optional link or overlay below is enabled only by its own customization flag;
        // otherwise its view keeps the layout's visibility.
        if (customizacaoCliente.getUtilizaRecuparacaoSenhaAsBoolean()) {
            setRecuperarSenha();
        }

        if (customizacaoCliente.getUtilizaEsqueciNumeroAsBoolean()) {
            setEsqueciNumero();
        }

        if (customizacaoCliente.getUtilizaPrimeiroAcessoAsBoolean()) {
            setPrimeiroAcesso();
        }

        if (customizacaoCliente.getUtilizaLoginOverlay()) {
            setOverlay();
        }

        // Login case mode: "1" forces upper case with the platform filter, "2" uses the
        // lower-casing filter below, and any other value leaves input unfiltered.
        if (customizacaoCliente.getLoginCase().equals("1")) {
            campoLogin.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        } else if (customizacaoCliente.getLoginCase().equals("2")) {
            // Converte para minúsculas o texto digitado, preservando os spans
            campoLogin.setFilters(new InputFilter[]{new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Returns null, meaning the typed text is kept as is, when the inserted range
                    // has no upper-case letter. Otherwise the whole range is lower-cased, for
                    // example typing "Ab" inserts "ab", and spans are copied when the source
                    // carries them.
                    for (int i = start; i < end; i++) {
                        if (Character.isUpperCase(source.charAt(i))) {
                            char[] chars = new char[end - start];
                            TextUtils.getChars(source, start, end, chars, 0);
                            String lower = new String(chars).toLowerCase();
                            if (source instanceof Spanned) {
                                SpannableString spannable = new SpannableString(lower);
                                TextUtils.copySpansFrom((Spanned) source, start, end, null, spannable, 0);
                                return spannable;
                            }
                            return lower;
                        }
                    }
                    return null;
                }
            }});
        }

        // setTermoDeUso must run before updateButton, because updateButton reads checkTermo. The
        // biometric offer comes last, once the form is ready.
        setTermoDeUso();
        setRodape();

        updateButton();

        verificaLoginBiometria();

        return viewPrincipal;
    }

    /**
     * A non-empty senha means the password came from biometric decryption; an empty one means the
     * typed password is used. Checks run in order: blank login or password, then the terms
     * checkbox, which applies only to typed logins and only when the terms are not waived. Only
     * after both pass are the credentials stored and the task started.
     */
    private void realizaLogin(String senha) {

        String login = campoLogin.getText().toString();
        // With this setting the mask characters are removed before sending, so the server gets the
        // raw login.
        if (customizacaoCliente.getRemoveMascaraEnvioLogin()) {
            login = FieldHelper.unmask(login);
        }
        if (senha.isEmpty()) {
            senha = campoSenha.getText().toString();
            loginBiometria = false;
        }else{
            loginBiometria = true;
        }

        if (StringHelper.isBlank(login) || StringHelper.isBlank(senha)) {
            AlertDialogFragment newFragment = AlertDialogFragment.newInstance(null, null, getString(R.string.informe_matricula_e_senha, customizacaoCliente.getHintLogin(), customizacaoCliente.getHintSenha()));
            // commitAllowingStateLoss lets the alert be added even if the fragment's state has
            // already been saved.
            getFragmentManager().beginTransaction().add(newFragment, "AlertDialogFragment").commitAllowingStateLoss();
        } else if (!loginBiometria && !ignoraTermoDeUso && (customizacaoCliente.getUtilizaLanneVioLgpd() && checkTermo != null && !checkTermo.isChecked())) {
            AlertDialogFragment newFragment = AlertDialogFragment.newInstance(null, null, getString(R.string.termo_obrigatorio));
            getFragmentManager().beginTransaction().add(newFragment, "AlertDialogFragment").commitAllowingStateLoss();
        } else {
            this.loginUsuario = login;
            this.loginSenha = senha;
            // A cancelled AsyncTask does not call onPostExecute, so a quick second tap keeps only
            // the newest attempt's result.
            if (processoLoginUsuarioSenha != null) {
                processoLoginUsuarioSenha.cancel(true);
            }
            processoLoginUsuarioSenha = new ProcessoLoginUsuarioSenha();
            AsynctaskHelper.executeAsyncTask(processoLoginUsuarioSenha);
        }
    }

    /**
     * Runs only above Android Q. It offers biometric login only when an encrypted password wrapper
     * is stored under "ciphertext_wrapper" in the private "biometric_prefs" file. Any exception
     * while opening the prompt leads to the error dialog, whose OK button deletes that wrapper.
     */
    private void verificaLoginBiometria() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
             return;
        }
        Biometria biometria = new Biometria();
        CiphertextWrapper ciphertextWrapper = biometria.getCiphertextWrapperFromSharedPrefs(getContext(),
                "biometric_prefs",
                Context.MODE_PRIVATE,
                "ciphertext_wrapper");
        if (ciphertextWrapper != null){
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.login_biometria_subtitulo)
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                openBiometria(ciphertextWrapper);
                            } catch (Exception e) {
                                openDialogErrorBiometria();
                            }
                        }
                    })
                    .setNegativeButton("Não", null)
                    .setTitle(R.string.login_biometria)
                    .show()
                    .show();

        }
    }

    /**
     * Pressing OK clears the stored ciphertext, so the next screen start no longer offers
     * biometric login until it is saved again.
     */
    private void openDialogErrorBiometria(){
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.login_biometria_erro_subtitulo)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Biometria biometria = new Biometria();
                        biometria.clearCiphertextWrapperFromSharedPrefs(getContext());
                    }
                })
                .setTitle(R.string.login_biometria)
                .show()
                .show();
    }

    /**
     * Prepares a decryption cipher from the named key and the stored IV, then binds it to the
     * prompt as a CryptoObject, so the cipher only works after the user authenticates. An
     * exception while building the cipher reaches the caller, which shows the error dialog.
     */
    private void openBiometria(CiphertextWrapper ciphertextWrapper) throws Exception {
        if (Build.VERSION.SDK_INT  <= Build.VERSION_CODES.Q) {
             return;
        }
        Biometria biometria = new Biometria();
        BiometricPrompt.PromptInfo promptInfo = null;
        Executor executor = ContextCompat.getMainExecutor(getContext());

        if (ciphertextWrapper != null) {

                Cipher cipher = biometria.getInitializedCipherForDecryption(
                        "biometric_sample_encryption_key",
                        ciphertextWrapper.getInitializationVector());

            BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    // The prompt also allows the device credential, so a success may come from a
                    // PIN or pattern; only a biometric success may decrypt, and any other success
                    // goes to the error dialog, which offers to clear the stored data.
                    if (result.getAuthenticationType() != BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC) {
                        openDialogErrorBiometria();
                        return;
                    }
                    super.onAuthenticationSucceeded(result);

                    // Uses the cipher returned with the authentication result, the one the prompt
                    // unlocked, to decrypt the stored ciphertext into the password for
                    // realizaLogin.
                    Cipher cipher = result.getCryptoObject().getCipher();

                    try {
                        String senha = biometria.decryptData(ciphertextWrapper.getCiphertext(), cipher);
                        realizaLogin(senha);
                    }catch (Exception e){
                        LogHelper.log(e);
                        openDialogErrorBiometria();
                    }

                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                }
            });


                // Allows strong biometrics or the device credential, and asks for an explicit
                // confirmation after a passive biometric match.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    promptInfo = new BiometricPrompt.PromptInfo.Builder()
                            .setTitle("Autenticação")
                            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG|BiometricManager.Authenticators.DEVICE_CREDENTIAL)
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
                // Authentication starts only if one of the branches above built the prompt info.
                if (promptInfo != null) {
                    biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(cipher));
                }
            }

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupObserver needs the ViewModel, so it must come after this line. The observers are
        // tied to this fragment's view lifecycle.
        viewModel = new ViewModelProvider(this).get(DoisFatoresViewModel.class);
        setupObserver();
        // Runs the terms lookup for the login prefilled in onCreateView; below 11 unmasked
        // characters validaTermoDeUsoCpf only refreshes the button.
        String cpf = campoLogin.getText().toString();
        cpf = FieldHelper.unmask(cpf);
        validaTermoDeUsoCpf(layoutTermoDeUso, linkTermoDeUso, cpf);
    }

    /**
     * Returns a TextWatcher whose three callbacks do nothing.
     */
    protected TextWatcher getTextWatcherLogin(final EditText campoLogin) {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        return textWatcher;
    }

    /**
     * The SHOW_OVERLAY preference defaults to true, so the overlay opens whenever that preference
     * has not been saved as false. Enabling the options menu lets onCreateOptionsMenu add the info
     * item that reopens it.
     */
    protected void setOverlay() {

        // Exibe a activity LoginOverlayActivity se for o primeiro acesso.
        boolean primeiroAcesso = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("SHOW_OVERLAY", true);
        if (primeiroAcesso) {
            Intent intent = new Intent(getContext(), LoginOverlayActivity.class);
            startActivity(intent);
        }

        setHasOptionsMenu(true);

    }

    /**
     * Shows the first-access link with the customized label and opens the first-access activity
     * with request code 300.
     */
    protected void setPrimeiroAcesso() {
        TextView textviewPrimeiroAcesso = (TextView) viewPrincipal.findViewById(R.id.textview_primeiro_acesso);
        textviewPrimeiroAcesso.setText(customizacaoCliente.getLabelCadastraUsuario());
        textviewPrimeiroAcesso.setVisibility(View.VISIBLE);
        textviewPrimeiroAcesso.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PrimeiroAcessoActivity.class);
                startActivityForResult(intent, 300);
            }
        });
    }

    /**
     * Shows the forgotten-number link and opens the recovery activity with request code 200.
     */
    protected void setEsqueciNumero() {
        TextView textviewNumero = (TextView) viewPrincipal.findViewById(R.id.textview_numero);
        textviewNumero.setText(customizacaoCliente.getLabelEsqueciCartao());
        textviewNumero.setVisibility(View.VISIBLE);
        textviewNumero.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RecuperarMatriculaActivity.class);
                startActivityForResult(intent, 200);
            }
        });
    }

    /**
     * When the customization requires a login for password recovery and the field is blank, only a
     * toast is shown. Otherwise the recovery screen opens, and the typed login is passed as
     * paramMatricula whenever the field is not blank.
     */
    protected void setRecuperarSenha() {
        TextView textviewSenha = (TextView) viewPrincipal.findViewById(R.id.textview_senha);
        textviewSenha.setText(customizacaoCliente.getLabelEsqueciSenha());
        textviewSenha.setVisibility(View.VISIBLE);
        textviewSenha.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (customizacaoCliente.getUtilizaMatriculaRecuperacaoSenhaAsBoolean() && FieldHelper.isBlank(campoLogin)) {
                    FragmentExtended.toastResource(getActivity(), getString(R.string.informe_matricula, customizacaoCliente.getHintLogin()));
                } else {
                    Intent intent = new Intent(getContext(), RecuperarSenhaActivity.class);
                    if (!FieldHelper.isBlank(campoLogin)) {
                        intent.putExtra("paramMatricula", campoLogin.getText().toString());
                    }
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * The footer view is made visible only when the rodape_login string is not blank; otherwise it
     * keeps the visibility set in the layout.
     */
    private void setRodape() {
        if (StringHelper.isNotBlank(getString(R.string.rodape_login))) {
            viewPrincipal.findViewById(R.id.textview_rodape).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only when the terms-of-use setting is on. The link opens LgpdActivity, each change of
     * the checkbox refreshes the button, and tapping the label toggles the checkbox through
     * performClick so its listener fires too.
     */
    protected void setTermoDeUso() {
        if (customizacaoCliente.getUtilizaLanneVioLgpd()) {
            linkTermoDeUso = (TextView) viewPrincipal.findViewById(R.id.textview_termo_uso);
            linkTermoDeUso.setVisibility(View.VISIBLE);
            linkTermoDeUso.setText(customizacaoCliente.getLabelLinkTermoDeUso());

            linkTermoDeUso.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LgpdActivity.open(getActivity());
                }
            });

            layoutTermoDeUso = viewPrincipal.findViewById(R.id.layout_termo_de_uso);
            layoutTermoDeUso.setVisibility(View.VISIBLE);

            checkTermo = (CheckBox) viewPrincipal.findViewById(R.id.checkBox_termo_de_uso);
            checkTermo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateButton();
                }
            });

            TextView labelTermoUso = (TextView) viewPrincipal.findViewById(R.id.textview_label_termo_uso);
            labelTermoUso.setText(customizacaoCliente.getLabelCheckTermoDeUso());
            labelTermoUso.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    checkTermo.performClick();
                }
            });
        }

    }

    /**
     * Starts a terms lookup for logins of 11 or more characters, cancelling any earlier one. If
     * the server's removal flag is the string "true", the checkbox row is hidden, the link kept
     * and the terms waived. Any other answer, a null one included, shows both and requires the
     * checkbox.
     */
    private void validaTermoDeUsoCpf(View layoutTermoDeUso, TextView linkTermoDeUso, String cpf){
        if(cpf.length() >= 11){
            if(processoRetornaTermoAceiteNovo != null){
                processoRetornaTermoAceiteNovo.cancel(true);
            }
            // The null checks cover the case where the terms views were never created because the
            // setting is off; the waiver flag is still updated.
            processoRetornaTermoAceiteNovo = new ProcessoRetornaTermoAceiteNovo(getActivity(), getFragmentManager(), termoAceite -> {
                if(termoAceite != null && termoAceite.getRemoverTermoDeUso() != null && termoAceite.getRemoverTermoDeUso().equals("true")){
                    if (layoutTermoDeUso != null && linkTermoDeUso != null) {
                        layoutTermoDeUso.setVisibility(View.GONE);
                        linkTermoDeUso.setVisibility(View.VISIBLE);
                    }
                    ignoraTermoDeUso = true;
                }else {
                    if (layoutTermoDeUso != null && linkTermoDeUso != null) {
                        layoutTermoDeUso.setVisibility(View.VISIBLE);
                        linkTermoDeUso.setVisibility(View.VISIBLE);
                    }
                    ignoraTermoDeUso = false;
                }
                // Clearing onLoad here, after the result is applied, lets the watcher start a new
                // lookup only once this one has finished.
                updateButton();
                onLoad = false;
            }, cpf );
            // THREAD_POOL_EXECUTOR lets the lookup run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            processoRetornaTermoAceiteNovo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            // Short logins need no lookup, so only the button state is refreshed.
            updateButton();
        }

    }

    /**
     * Changes only opacity: 1.0 when both fields are filled and the terms are waived, not required
     * or accepted, and 0.4 otherwise. For example, with the setting on, the checkbox unchecked and
     * no waiver, exibirBotao is false, so the button stays at 0.4 even with both fields filled.
     */
    private void updateButton() {
        boolean exibirBotao = (ignoraTermoDeUso || (!customizacaoCliente.getUtilizaLanneVioLgpd() || checkTermo == null || checkTermo.isChecked()));
        if (!FieldHelper.isBlank(campoLogin) && !FieldHelper.isBlank(campoSenha) && exibirBotao) {
            FieldHelper.setAlpha(acessar, 1.0f);
        } else {
            FieldHelper.setAlpha(acessar, 0.4f);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The info item is added only with the overlay customization, matching the
        // setHasOptionsMenu call in setOverlay.
        if (customizacaoCliente.getUtilizaLoginOverlay()) {
            inflater.inflate(R.menu.menu_info, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The info item reopens the overlay whatever the SHOW_OVERLAY preference holds; other
        // items go to the superclass.
        if (id == R.id.menu_info) {
            Intent intent = new Intent(getContext(), LoginOverlayActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The observers use the view lifecycle owner, so they stop when the view is destroyed. Errors
     * become an alert. A two-factor list navigates to dois_fatores with the list and the
     * credentials of the current attempt.
     */
    private void setupObserver() {
        viewModel.getErrorFator().observe(getViewLifecycleOwner(), s -> {
            AlertDialogFragment newFragment = AlertDialogFragment.newInstance(null, null, s);
            getFragmentManager().beginTransaction().add(newFragment, "AlertDialogFragment").commitAllowingStateLoss();
        });
        viewModel.getListDoisFatores().observe(getViewLifecycleOwner(), retorno ->{
                Bundle bundle = new Bundle();
                bundle.putSerializable("listDoisFatores", retorno);
                bundle.putSerializable("usuarioSenhaFatores", new UsuarioSenha(loginUsuario, loginSenha));
                navController.navigate(R.id.dois_fatores, bundle);
        });
    }

    /**
     * With multi-factor active, it navigates to the two-factor screen using the same bundle keys
     * as the observer. Otherwise it builds a UsuarioTO from the stored credentials and runs
     * ProcessoLogin, passing whether the attempt was biometric and the pending redirect.
     */
    private void retornoFatore(Fatores retorno) {

        if (retorno.getUsuario().getMultiFatorAtivo()){
            Bundle bundle = new Bundle();
            bundle.putSerializable("listDoisFatores", retorno);
            bundle.putSerializable("usuarioSenhaFatores", new UsuarioSenha(loginUsuario, loginSenha));
            navController.navigate(R.id.dois_fatores, bundle);
        } else {
            UsuarioTO usuarioTO = new UsuarioTO();
            usuarioTO.setLogin(loginUsuario);
            usuarioTO.setSenha(loginSenha);
            processoLogin = new ProcessoLogin(getActivity(), getFragmentManager(), viewPrincipal, loginBiometria, redirectFuncionalidade);
            AsynctaskHelper.executeAsyncTask(processoLogin, usuarioTO);
        }
    }

    /**
     * The progress view is shown in onPreExecute and hidden on every outcome handled in
     * onPostExecute.
     */
    private void startLoading() {
        viewProgress.setVisibility(View.VISIBLE);
    }

    private void finishLoading() {
        viewProgress.setVisibility(View.GONE);
    }

    private void realizaLoginBiometria(String senha) {}

    /**
     * Inner class, so it reads the fragment's credentials and customization directly.
     * doInBackground returns true only when the device is online, the response parses and it
     * carries data; the status field is checked later in onPostExecute.
     */
    class ProcessoLoginUsuarioSenha extends AsyncTask<Void, String, Boolean> {

        /**
         * Written on the background thread and read in onPostExecute; it stays null when the
         * device is offline or the request or parsing fails.
         */
        private RetornoSemListaGenericWS<Fatores, CriticaTO> retornoWS;

        @Override
        protected void onPreExecute() {
            startLoading();
        }

        @Override
        protected Boolean doInBackground(final Void... params) {

            //Date para delay relativo da requisição.
            Date date = new Date();
            boolean boaConexao=false;
            try {
                boaConexao = FragmentExtended.isOnline(getActivity());
                // Offline means no request is sent and retornoWS stays null, so onPostExecute
                // shows the error dialog with an empty message.
                if (!boaConexao) {
                    return false;
                }

                customizacaoCliente.getIdOperadora();

                ObjectMapper mapper = ProcessoConfiguracao.mapper;
                // The generic type RetornoSemListaGenericWS<Fatores, CriticaTO> is built at run
                // time so Jackson can fill both type parameters.
                JavaType type = mapper.getTypeFactory().constructParametricType(RetornoSemListaGenericWS.class, Fatores.class, CriticaTO.class);
                Map<String, String> params2 = new HashMap<String, String>();
                params2.put("id_operadora", "19");
                params2.put("LG_USR", loginUsuario);
                params2.put("LG_PSW", loginSenha);
                // LG_TYPE is sent only for biometric attempts; typed logins send just the operator
                // id, the login and the password.
                if(loginBiometria){
                    params2.put("LG_TYPE", "5");
                }

                String urlLoginUsuarioSenha = customizacaoCliente.getUrlBaseLogin() + "login";
                RequestHelper requestHelper = new RequestHelper(getContext());
                String resultadoWS = requestHelper.post(TAG, urlLoginUsuarioSenha, params2);
                // A malformed or empty response makes readValue throw, which the catch below turns
                // into a false result.
                retornoWS = mapper.readValue(resultadoWS, type);
                // Only reached after a response was parsed; the failure paths above return without
                // the delay.
                RequestHelper.fakeDelay(date);

                return (retornoWS != null && retornoWS.getData() != null);

            } catch (Exception e) {
                LogHelper.log(e);
                return false;
            }
        }

        /**
         * Three outcomes. A false result or a response with status false turns off the biometric
         * offer and shows the server message, or an empty one if there is no response. On success,
         * a biometric attempt marks biometrics as enabled and not to be offered again, while a
         * typed login marks the offer as pending. Success then continues to retornoFatore, and the
         * progress view is hidden in every branch.
         */
        @Override
        protected void onPostExecute(final Boolean sucesso) {
            Biometria biometria = new Biometria();
            if (!isCancelled()) {
                if (!sucesso) {
                    biometria.setPerguntarBiometria(false , getContext());

                    if (retornoWS != null) {
                        AlertAndroid.showCriticaDialog(getContext(), retornoWS.getMsg());
                    } else {
                        AlertAndroid.showCriticaDialog(getContext(), "");
                    }
                    finishLoading();
                } else if (retornoWS != null && !retornoWS.getStatus()) {

                    biometria.setPerguntarBiometria(false , getContext());
                    AlertAndroid.showCriticaDialog(getContext(), retornoWS.getMsg());
                    finishLoading();
                } else {
                        if(loginBiometria) {
                            biometria.setPerguntarBiometria(false, getContext());
                            biometria.setBiometria(true, getContext());
                        }else{
                            biometria.setPerguntarBiometria(true, getContext());
                        }

                        // finishLoading runs after retornoFatore has already started navigation or
                        // ProcessoLogin.
                        retornoFatore(retornoWS.getData());
                        finishLoading();
                    }
                }
        }
    }

}
