/*
 * Drives a two-step password recovery screen for one operator. Step one posts CPF, birth date,
 * email and card number to the login service's recuperarSenha endpoint; on success it hides the
 * first layout and shows the second. Step two posts those same fields plus a new password to
 * criarAcesso. A shared text watcher enables each step's button only while that step's fields are
 * non-blank, and each button starts its own AsyncTask. Step two sends the birth date that only the
 * step-one click parses and stores, so it depends on step one having run first.
 */
package br.com.lannevio.login.recuperarsenha;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.lannevio.ActivityExtended;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.FieldHelper;
import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.androidlib.widget.DialogCarregando;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.consulta.CriticaFrag;
import br.com.lannevio.to.AlertaTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;
import br.com.tcsistemas.common.date.DataHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.textfield.TextInputEditText;
import com.bradebex.cassi.R;

import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The host builds the screen through onCreate and calls onDestroy to cancel any request still
 * running.
 */
public class RecuperaSenhaVale implements RecuperaSenhaOperadora {

    private final ActivityExtended activity;
    private final String idOperadora;
    private final CustomizacaoCliente customizacaoCliente;
    private final String matricula;

    private View viewPrimeiroEtapa;
    private View viewSegundoEtapa;

    private Button buttonPrimeiraEtapa;
    private Button buttonSegundaEtapa;

    private TextInputEditText campoCPF;
    private TextInputEditText campoEmail;
    private TextInputEditText campoDataNascimento;
    private TextInputEditText campoCarterinha;

    /**
     * Parsed from the date field on the UI thread by btnPrimeraEtapa and read from both background
     * tasks. Step two sends the value from the last step-one click, not whatever the date field
     * holds at that moment.
     */
    private Date dataNascimento;

    private TextInputEditText campoSenha;
    private TextInputEditText campoConfirmarSenha;

    /**
     * Only the latest task per step is kept here, so a repeated click or onDestroy can cancel the
     * earlier one before its result reaches the UI.
     */
    private ProcessoPrimeraEtapa processoPrimeiraEtapa;

    private ProcessoSegundaEtapa processoSegundaEtapa;

    public RecuperaSenhaVale(ActivityExtended activity, String idOperadora, CustomizacaoCliente customizacaoCliente, String matricula) {
        this.activity = activity;
        this.idOperadora = idOperadora;
        this.customizacaoCliente = customizacaoCliente;
        this.matricula = matricula;
    }

    @Override
    public View onCreate(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the caller is the one that attaches the
        // returned view.
        View view = layoutInflater.inflate(R.layout.ly_recuperar_senha_vale, null);

        this.viewPrimeiroEtapa = view.findViewById(R.id.ly_primeira_etapa);
        this.viewSegundoEtapa = view.findViewById(R.id.ly_segunda_etapa);

        this.buttonPrimeiraEtapa = view.findViewById(R.id.buttonPrimeiraEtapa);
        this.buttonSegundaEtapa = view.findViewById(R.id.buttonSegundaEtapa);

        this.campoCPF = view.findViewById(R.id.edittext_cpf);
        this.campoEmail = view.findViewById(R.id.edittext_email);
        this.campoDataNascimento = view.findViewById(R.id.edittext_data);
        this.campoCarterinha = view.findViewById(R.id.edittext_carterinha);

        this.campoSenha = view.findViewById(R.id.edittext_senha);
        this.campoConfirmarSenha = view.findViewById(R.id.edittext_confirmacao_senha);

        // One watcher serves all six fields. Any edit re-evaluates both buttons, which is cheap
        // because each check only tests whether fields are blank.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonPrimeiraEtapa();
                updateButtonSegundaEtapa();
            }
        };
        this.campoCPF.addTextChangedListener(textWatcher);
        // The mask patterns give the expected input shapes, for example ###.###.###-## for a CPF.
        // The background tasks strip the punctuation again with removeNaoNumerico before posting.
        FieldHelper.insertMask("###.###.###-##", this.campoCPF);

        this.campoDataNascimento.addTextChangedListener(textWatcher);
        FieldHelper.insertMask("##/##/####", this.campoDataNascimento);

        this.campoEmail.addTextChangedListener(textWatcher);
        this.campoCarterinha.addTextChangedListener(textWatcher);
        this.campoSenha.addTextChangedListener(textWatcher);
        this.campoConfirmarSenha.addTextChangedListener(textWatcher);

        this.buttonPrimeiraEtapa.setOnClickListener(v -> btnPrimeraEtapa());
        this.buttonSegundaEtapa.setOnClickListener(v -> btnSegundaEtapa());

        // These calls run once before any typing, so both buttons start in the state their current
        // fields justify, normally disabled at 0.4 alpha.
        updateButtonPrimeiraEtapa();
        updateButtonSegundaEtapa();

        return view;
    }

    /**
     * The checks run from cheapest to most costly: blank fields, then connectivity, then date
     * parsing, and only then the network task.
     */
    private void btnPrimeraEtapa() {

        // This repeats the rule behind the button's enabled state, so the flow still stops if the
        // click arrives while a field is blank.
        if (FieldHelper.isBlank(campoCPF) ||
            FieldHelper.isBlank(campoDataNascimento) ||
            FieldHelper.isBlank(campoEmail) ||
            FieldHelper.isBlank(campoCarterinha)) {

            AlertAndroid.showConfirmDialogPadrao(activity, R.string.preencha_todos_os_campos);
            return;
        }

        if (!FragmentExtended.isOnlineWithPopup(activity, activity.getSupportFragmentManager())) {
            return;
        }

        // If the parser rejects the date text, an invalid-date alert is shown and dataNascimento
        // keeps whatever value it held before.
        try {
            this.dataNascimento = DataHelper.parse(this.campoDataNascimento.getText().toString());
        } catch (ParseException e) {
            AlertAndroid.showConfirmDialogPadrao(this.activity, R.string.data_invalida);
            return;
        }

        // Cancelling the older task means its onPostExecute takes the isCancelled branch and does
        // nothing. Only the newest request updates the screen.
        if (this.processoPrimeiraEtapa != null) {
            this.processoPrimeiraEtapa.cancel(true);
        }

        this.processoPrimeiraEtapa = new ProcessoPrimeraEtapa();
        AsynctaskHelper.executeAsyncTask(this.processoPrimeiraEtapa);
    }

    /**
     * Step two checks that both password fields are filled, that they match, and that the device
     * is online, in that order. Then it restarts its task the same way step one does.
     */
    private void btnSegundaEtapa() {

        if (FieldHelper.isBlank(campoSenha) ||
            FieldHelper.isBlank(campoConfirmarSenha)) {

            AlertAndroid.showConfirmDialogPadrao(activity, R.string.preencha_todos_os_campos);
            return;
        }

        // The comparison is exact and case-sensitive. For example, "abc " and "abc" count as
        // different, so the mismatch toast appears.
        if (!this.campoSenha.getText().toString().equals(this.campoConfirmarSenha.getText().toString())) {
            FragmentExtended.toastResource(this.activity, R.string.senha_nao_confere);
            return;
        }

        if (!FragmentExtended.isOnlineWithPopup(activity, activity.getSupportFragmentManager())) {
            return;
        }

        if (this.processoSegundaEtapa != null) {
            this.processoSegundaEtapa.cancel(true);
        }
        this.processoSegundaEtapa = new ProcessoSegundaEtapa();
        AsynctaskHelper.executeAsyncTask(this.processoSegundaEtapa);
    }

    /**
     * All four step-one fields must be non-blank for the button to be enabled. Otherwise the
     * button is disabled and drawn at 0.4 alpha as a visual cue.
     */
    private void updateButtonPrimeiraEtapa() {

        boolean ativo = !FieldHelper.isBlank(campoCPF);
        ativo &= !FieldHelper.isBlank(campoDataNascimento);
        ativo &= !FieldHelper.isBlank(campoEmail);
        ativo &= !FieldHelper.isBlank(campoCarterinha);

        this.buttonPrimeiraEtapa.setEnabled(ativo);

        float alpha = ativo ? 1.0f : 0.4f;
        this.buttonPrimeiraEtapa.setAlpha(alpha);
    }

    private void updateButtonSegundaEtapa() {

        boolean ativo = !FieldHelper.isBlank(campoSenha);
        ativo &= !FieldHelper.isBlank(campoConfirmarSenha);

        this.buttonSegundaEtapa.setEnabled(ativo);

        float alpha = ativo ? 1.0f : 0.4f;
        this.buttonSegundaEtapa.setAlpha(alpha);
    }

    /**
     * Both tasks are cancelled here. Their onPostExecute checks isCancelled, so no dialog is added
     * after the screen is torn down.
     */
    @Override
    public void onDestroy() {
        if (this.processoSegundaEtapa != null) {
            this.processoSegundaEtapa.cancel(true);
        }
        if (this.processoPrimeiraEtapa != null) {
            this.processoPrimeiraEtapa.cancel(true);
        }
    }

    /**
     * Sends the new password along with the identification data from step one, and on success
     * closes the activity.
     */
    class ProcessoSegundaEtapa extends AsyncTask<Void, String, Boolean> {

        private String cpf;
        private String email;
        private String carteirinha;
        private String senha;

        protected RetornoListaComCriticaGenericWS<RecuperarSenhaValeUsuarioTO, AlertaTO> parsed;

        @Override
        protected void onPreExecute() {

            // The tag "DialogCarregando" is how onPostExecute later finds this loading dialog and
            // removes it.
            DialogCarregando dialogcarregando = new DialogCarregando();
            dialogcarregando.show(RecuperaSenhaVale.this.activity.getSupportFragmentManager(), "DialogCarregando");

            // The field text is copied here on the UI thread, because doInBackground runs off the
            // main thread and reads only these copies.
            this.cpf = RecuperaSenhaVale.this.campoCPF.getText().toString();
            this.email = RecuperaSenhaVale.this.campoEmail.getText().toString();
            this.carteirinha = RecuperaSenhaVale.this.campoCarterinha.getText().toString();
            this.senha = RecuperaSenhaVale.this.campoSenha.getText().toString();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            String string;
            // Status true means the request returned and its body was parsed. A rejection from the
            // server still yields true, and it is reported through parsed.getStatus() instead.
            boolean status = true;

            try {
                // Connectivity is checked again because it can drop between the click and the time
                // the background work starts. In that case the result is false.
                if (FragmentExtended.isOnline(RecuperaSenhaVale.this.activity)) {
                    try {

                        ObjectMapper objectMapper = ProcessoConfiguracao.mapper;
                        Map postSegundaEtapa = new HashMap<>();
                        postSegundaEtapa.put("id_operadora", RecuperaSenhaVale.this.idOperadora);
                        postSegundaEtapa.put("matricula", this.carteirinha);
                        postSegundaEtapa.put("email", this.email);
                        // Only digits are sent as the document; for example "123.456.789-01"
                        // becomes "12345678901".
                        postSegundaEtapa.put("documento", StringHelper.removeNaoNumerico(this.cpf));
                        postSegundaEtapa.put("senha", this.senha);
                        postSegundaEtapa.put("nascimento", DataHelper.format(RecuperaSenhaVale.this.dataNascimento, DataHelper.FormatoData.YYYYtcMMtcDD));

                        // The endpoint name is appended straight onto the base URL, so any
                        // separator has to come from getUrlBaseLogin.
                        String urlPost = customizacaoCliente.getUrlBaseLogin() + "criarAcesso";

                        string = new RequestHelper(activity).post("ProcessoRecuperarSenhaSegundaEtapa", urlPost, postSegundaEtapa);

                        // parsed is assigned only on this path. Every path that skips it sets
                        // status to false, so onPostExecute reads parsed only after this line has
                        // run.
                        this.parsed = objectMapper.readValue(
                                string,
                                new TypeReference<RetornoListaComCriticaGenericWS<RecuperarSenhaValeUsuarioTO, AlertaTO>>() {
                                }
                        );

                    } catch (UnknownHostException e) {
                        // An unresolvable host is logged and reported the same way as being
                        // offline.
                        LogHelper.log(e);
                        status = false;
                    }
                } else {
                    status = false;
                }
            } catch (Exception e) {
                // Any other failure, including a request error or a body that does not match the
                // expected type, also ends with status false.
                LogHelper.log(e);
                status = false;
            }

            return status;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            // A cancelled task leaves the screen alone, since a newer task or onDestroy has taken
            // over.
            if (!isCancelled()) {
                FragmentManager fragmentManager = RecuperaSenhaVale.this.activity.getSupportFragmentManager();

                // The loader is looked up by tag instead of through a kept reference.
                // commitAllowingStateLoss lets the removal go through even after the activity's
                // state has been saved.
                Fragment frag = fragmentManager.findFragmentByTag("DialogCarregando");
                if (frag != null) {
                    fragmentManager.beginTransaction().remove(frag).commitAllowingStateLoss();
                }

                // A false status covers being offline, an unknown host and request or parse
                // failures, and all of them show the same generic search-error alert.
                if (!status) {
                    AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(R.string.informacao, R.string.erro_na_busca);
                    fragmentManager.beginTransaction().add(alertDialogFragment, "AlertDialogFragment").commitAllowingStateLoss();
                } else {
                    if (!this.parsed.getStatus()) {
                        CriticaFrag criticaFrag = new CriticaFrag();

                        Bundle bundle = new Bundle();
                        // The list is copied into an ArrayList because putSerializable needs a
                        // Serializable value. CriticaFrag reads it under the "criticaTOList" key.
                        bundle.putSerializable("criticaTOList", new ArrayList<>(this.parsed.getCriticaList()));
                        criticaFrag.setArguments(bundle);

                        fragmentManager.beginTransaction().add(criticaFrag, null).commitAllowingStateLoss();

                    } else {

                        // The message defaults to a single space when the configurator lookup
                        // throws, so the dialog opens even without that parameter.
                        String text = " ";
                        try {
                            text = customizacaoCliente.getParametroConfigurador("mensagem_senha_alterada_sucesso");
                        } catch (Exception e) {

                        }

                        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(
                                RecuperaSenhaVale.this.activity.getString(R.string.mensagem_enviada),
                                null,
                                text
                        );
                        alertDialogFragment.setOnClickPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming the success dialog finishes the whole activity, which
                                // ends the recovery flow.
                                RecuperaSenhaVale.this.activity.finish();
                            }
                        });
                        fragmentManager.beginTransaction().add(alertDialogFragment, "AlertDialogFragment").commitAllowingStateLoss();
                    }
                }
            }
        }
    }

    /**
     * Mirrors ProcessoSegundaEtapa but sends no password and calls recuperarSenha. On success it
     * moves the screen to step two instead of finishing.
     */
    class ProcessoPrimeraEtapa extends AsyncTask<Void, String, Boolean> {

        private String cpf;
        private String email;
        private String carteirinha;

        protected RetornoListaComCriticaGenericWS<RecuperarSenhaValeUsuarioTO, AlertaTO> parsed;

        @Override
        protected void onPreExecute() {

            DialogCarregando dialogcarregando = new DialogCarregando();
            dialogcarregando.show(RecuperaSenhaVale.this.activity.getSupportFragmentManager(), "DialogCarregando");

            // The field text is copied on the UI thread for the same reason as in step two; the
            // password fields are not read here.
            this.cpf = RecuperaSenhaVale.this.campoCPF.getText().toString();
            this.email = RecuperaSenhaVale.this.campoEmail.getText().toString();
            this.carteirinha = RecuperaSenhaVale.this.campoCarterinha.getText().toString();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            String string;
            boolean status = true;

            try {
                // Connectivity is checked again here as well, because it may have changed since
                // the click.
                if (FragmentExtended.isOnline(RecuperaSenhaVale.this.activity)) {
                    try {

                        ObjectMapper objectMapper = ProcessoConfiguracao.mapper;
                        Map postPrimeiraEtapa = new HashMap<>();
                        postPrimeiraEtapa.put("id_operadora", RecuperaSenhaVale.this.idOperadora);
                        postPrimeiraEtapa.put("matricula", this.carteirinha);
                        // As in step two, the CPF is sent as digits only, together with the birth
                        // date parsed at click time.
                        postPrimeiraEtapa.put("documento", StringHelper.removeNaoNumerico(this.cpf));
                        postPrimeiraEtapa.put("nascimento", DataHelper.format(RecuperaSenhaVale.this.dataNascimento, DataHelper.FormatoData.YYYYtcMMtcDD));
                        postPrimeiraEtapa.put("email", this.email);

                        // Same construction as step two, but with the step-one endpoint.
                        String urlPost = customizacaoCliente.getUrlBaseLogin() + "recuperarSenha";

                        string = new RequestHelper(activity).post("ProcessoRecuperarSenhaPrimeiroEtapa", urlPost, postPrimeiraEtapa);

                        // As in step two, parsed is set only on this path, so onPostExecute never
                        // reads it when status is false.
                        this.parsed = objectMapper.readValue(
                                string,
                                new TypeReference<RetornoListaComCriticaGenericWS<RecuperarSenhaValeUsuarioTO, AlertaTO>>() {
                                }
                        );

                    } catch (UnknownHostException e) {
                        LogHelper.log(e);
                        status = false;
                    }
                } else {
                    status = false;
                }
            } catch (Exception e) {
                LogHelper.log(e);
                status = false;
            }

            return status;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            // A cancelled task does nothing here, so a newer click or onDestroy decides what the
            // screen shows.
            if (!isCancelled()) {
                FragmentManager fragmentManager = RecuperaSenhaVale.this.activity.getSupportFragmentManager();

                Fragment frag = fragmentManager.findFragmentByTag("DialogCarregando");
                if (frag != null) {
                    fragmentManager.beginTransaction().remove(frag).commitAllowingStateLoss();
                }

                if (!status) {
                    AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(R.string.informacao, R.string.erro_na_busca);
                    fragmentManager.beginTransaction().add(alertDialogFragment, "AlertDialogFragment").commitAllowingStateLoss();
                } else {
                    // When the server rejects the data, its critiques are shown and the screen
                    // stays on step one so the fields can be corrected.
                    if (!this.parsed.getStatus()) {
                        CriticaFrag criticaFrag = new CriticaFrag();

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("criticaTOList", new ArrayList<>(this.parsed.getCriticaList()));
                        criticaFrag.setArguments(bundle);

                        fragmentManager.beginTransaction().add(criticaFrag, null).commitAllowingStateLoss();

                    } else {

                        String text = " ";
                        try {
                            // The step-one success text comes from a different configurator key
                            // than step two's. It also falls back to a single space.
                            text = customizacaoCliente.getParametroConfigurador("sucesso_dados_necessarios_alterar_senha");
                        } catch (Exception e) {

                        }

                        // This dialog is created with an empty title, unlike the step-two success
                        // dialog.
                        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance( "", null, text);
                        alertDialogFragment.setOnClickPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The layouts are swapped without clearing step one's fields,
                                // because step two reads CPF, email and card number from them
                                // again.
                                viewPrimeiroEtapa.setVisibility(View.GONE);
                                viewSegundoEtapa.setVisibility(View.VISIBLE);
                            }
                        });
                        // The dialog cannot be dismissed without the positive button, since
                        // dismissing it any other way would leave the screen stuck on step one
                        // after a successful request.
                        alertDialogFragment.setCancelable(false);
                        fragmentManager.beginTransaction().add(alertDialogFragment, "AlertDialogFragment").commitAllowingStateLoss();
                    }
                }
            }
        }
    }
}
