/*
 * Builds a password-recovery screen with card, CPF and birth-date fields, dims or enables the
 * submit button as the fields fill, and checks the CPF and date in watchers as soon as each is
 * fully typed. A click re-checks all three fields and, when the device is online, cancels any
 * running task and starts a new Processo. The task shows a loading dialog and reads the field
 * values on the UI thread. It posts them to the login base URL plus "recuperarSenha" and parses
 * the JSON reply. Back on the UI thread it shows a failure alert, a success message, or the
 * returned critiques.
 */
package br.com.lannevio.cassi.login;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.lannevio.ActivityExtended;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.FieldHelper;
import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.androidlib.widget.DialogCarregando;
import br.com.lannevio.consulta.CriticaFrag;
import br.com.lannevio.login.recuperarsenha.RecuperaSenhaOperadora;
import br.com.lannevio.login.recuperarsenha.RecuperarSenhaUsuarioTO;
import br.com.lannevio.to.AlertaTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;
import br.com.tcsistemas.common.cpfcnpj.CPFCNPJHelper;
import br.com.tcsistemas.common.date.DataHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradebex.cassi.R;

import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RecuperaSenhaCassi implements RecuperaSenhaOperadora {

    private final ActivityExtended activity;
    private final String idOperadora;
    private Button button;
    private EditText cartao;
    private EditText cpf;
    private EditText dataNascimento;
    /**
     * Holds the most recent task, so that a new click or onDestroy can cancel it before it
     * delivers a result.
     */
    private Processo processo;
    private final CustomizacaoCliente customizacaoCliente;

    public RecuperaSenhaCassi(ActivityExtended activity, String idOperadora, CustomizacaoCliente customizacaoCliente) {
        this.activity = activity;
        this.idOperadora = idOperadora;
        this.customizacaoCliente = customizacaoCliente;
    }

    @Override
    public View onCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ly_recuperar_senha_cassi,  null);
        button = view.findViewById(R.id.button);
        cartao = view.findViewById(R.id.edittext_cartao);
        cpf = view.findViewById(R.id.edittext_cpf);
        dataNascimento = view.findViewById(R.id.edittext_data_nascimento);

        // This one watcher is shared by all three fields, so an edit to any of them re-evaluates
        // the button state.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButton();
            }
        };

        TextWatcher dataNascimentoTextWatcher = new TextWatcher() {
            // toggles on each complete entry, so the check runs every other time
            boolean trigger = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // "dd/mm/yyyy" is 10 characters, the full length of the ##/##/#### mask, so a
                // partially typed date is never checked here.
                if (editable.length() == "dd/mm/yyyy".length()) {
                    if (trigger) {
                        try {
                            // The catch takes any Exception, so any failure while parsing or
                            // comparing the text shows the invalid-date alert instead of crashing
                            // the watcher.
                            Date date = DataHelper.parse(editable.toString());
                            // The comparison is against the current moment, so a date later than
                            // now counts as a future birth date.
                            if (date.after(new Date())) {
                                AlertAndroid.showConfirmDialog(activity, R.string.data_nascimento_futura);
                            }
                        } catch (Exception ignored) {
                            AlertAndroid.showConfirmDialog(activity, R.string.data_nascimento_invalida);
                        }
                        trigger = false;
                    } else {
                        trigger = true;
                    }
                }
            }
        };

        TextWatcher cpfTextWatcher = new TextWatcher() {
            // toggles on each complete entry, so the check runs every other time
            boolean trigger = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String cpf = FieldHelper.unmask(editable.toString());
                // The check runs only when the unmasked text has 11 characters, which is the
                // number of # positions in the ###.###.###-## mask.
                if (cpf.length() == 11) {
                    if (trigger) {
                        if (!CPFCNPJHelper.validaCPF(cpf)) {
                            AlertAndroid.showConfirmDialog(activity, R.string.cpf_invalido);
                        }
                        trigger = false;
                    } else {
                        trigger = true;
                    }
                }
            }
        };

        // Each of the CPF and date fields gets two watchers: the shared one for the button and its
        // own one for the inline check.
        cpf.addTextChangedListener(watcher);
        cpf.addTextChangedListener(cpfTextWatcher);
        dataNascimento.addTextChangedListener(watcher);
        dataNascimento.addTextChangedListener(dataNascimentoTextWatcher);
        cartao.addTextChangedListener(watcher);

        FieldHelper.insertMask("###.###.###-##", cpf);
        FieldHelper.insertMask("##/##/####", dataNascimento);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is already disabled while any field is blank, but the click handler
                // still refuses to proceed unless all three are filled.
                if (FieldHelper.isBlank(cartao) || FieldHelper.isBlank(cpf) || FieldHelper.isBlank(dataNascimento)) {
                    AlertAndroid.showConfirmDialog(activity, R.string.preencha_todos_os_campos);
                    return;
                }

                try {
                    // Rejects any date that is not exactly 10 characters long, for example a
                    // partial "12/05/19", before parsing is attempted.
                    if (StringHelper.isNotBlank(dataNascimento.getText().toString()) && (dataNascimento.getText().toString().length() != 10)) {
                        AlertAndroid.showConfirmDialog(activity, R.string.erro_nascimento_invalido);
                        return;
                    }

                    Date date = DataHelper.parse(dataNascimento.getText().toString());

                    // after() is strict, so a parsed date equal to the current instant is still
                    // accepted.
                    if (date.after(new Date())) {
                        AlertAndroid.showConfirmDialog(activity, R.string.data_nascimento_futura);
                        return;
                    }
                } catch (ParseException ex) {
                    AlertAndroid.showConfirmDialog(activity, R.string.erro_nascimento_invalido);
                    return;
                }

                if (!CPFCNPJHelper.validaCPF(cpf.getText().toString())) {
                    AlertAndroid.showConfirmDialog(activity, R.string.cpf_invalido);
                    return;
                }

                // A previous task is cancelled before the new one starts. A cancelled AsyncTask
                // does not run onPostExecute, so only the latest request reaches the result
                // handling.
                if (FragmentExtended.isOnlineWithPopup( activity, activity.getSupportFragmentManager() )) {
                    if ( processo != null) {
                        processo.cancel( true );
                    }
                    processo = new Processo();
                    AsynctaskHelper.executeAsyncTask( processo );
                }
            }
        });

        updateButton();
        return view;
    }

    /**
     * Enabled only when none of the three fields is blank. The button is drawn at full alpha when
     * enabled and at 0.4 when disabled.
     */
    private void updateButton() {
        boolean enabled = !FieldHelper.isBlank(cartao) && !FieldHelper.isBlank(cpf) && !FieldHelper.isBlank(dataNascimento);
        button.setEnabled(enabled);
        float alpha = enabled ? 1 : .4f;
        FieldHelper.setAlpha(button, alpha);
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops a pending task from reaching onPostExecute, which would otherwise
        // use the activity's fragment manager.
        if (processo != null) {
            processo.cancel( true );
        }
    }

    /**
     * Takes no input. The Boolean result is true only when a reply was received and parsed into
     * the parsed field.
     */
    class Processo extends AsyncTask<Void, String, Boolean> {

        private String strCpf;
        private String strCartao;
        private Date dataNascimentoDate;
        /**
         * Written in doInBackground and read in onPostExecute. It stays null whenever the task
         * returns false.
         */
        protected RetornoListaComCriticaGenericWS<RecuperarSenhaUsuarioTO, AlertaTO> parsed;

        @Override
        protected void onPreExecute() {
            new DialogCarregando().show( activity.getSupportFragmentManager(), "DialogCarregando" );

            // Field values are read here on the UI thread so that doInBackground works only on
            // these copies and never touches the views.
            strCartao = FieldHelper.unmask(cartao.getText().toString());
            strCpf = FieldHelper.unmask(cpf.getText().toString());
            try {
                // If parsing fails, the error is only logged and dataNascimentoDate stays null.
                // The click handler has already parsed the same text before the task starts.
                dataNascimentoDate = DataHelper.parse(dataNascimento.getText().toString());
            } catch (ParseException e) {
                LogHelper.log( e );
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // When offline, no request is sent and the method returns false.
                if (FragmentExtended.isOnline( activity ) ) {
                    try {
                        // ACCEPT_SINGLE_VALUE_AS_ARRAY lets a single JSON object be read where a
                        // list is expected, producing a one-element list.
                        ObjectMapper objectMapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);

                        Map<String, Object> mapParams = new HashMap<>();
                        mapParams.put("id_operadora", idOperadora);
                        mapParams.put("numero_cartao", strCartao);
                        mapParams.put("documento", strCpf);
                        // The date is sent in DataHelper's YYYYtcMMtcDD format, not in the
                        // dd/mm/yyyy form the user typed.
                        mapParams.put("nascimento", DataHelper.format(dataNascimentoDate, DataHelper.FormatoData.YYYYtcMMtcDD) );

                        String url = customizacaoCliente.getUrlBaseLogin() + "recuperarSenha";

						RequestHelper requestHelper = new RequestHelper(activity);
						// Parameter logging is switched off for this request, whose parameters
						// include the card number, CPF and birth date.
						requestHelper.setLogParams(false);
                        String json = requestHelper.post("ProcessoRecuperarSenha", url, mapParams);

                        // The anonymous TypeReference keeps the full generic type, so Jackson
                        // builds RecuperarSenhaUsuarioTO and AlertaTO items rather than plain
                        // maps.
                        parsed = objectMapper.readValue(json, new TypeReference<RetornoListaComCriticaGenericWS<RecuperarSenhaUsuarioTO, AlertaTO>>() {
                        });
                    } catch (UnknownHostException e) {
                        LogHelper.log( e );
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                LogHelper.log( e );
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute( Boolean retorno ) {
            if( !isCancelled() ) {
                FragmentManager fm = activity.getSupportFragmentManager();
                // The loading dialog is found by the same tag it was shown with in onPreExecute.
                // commitAllowingStateLoss lets the removal go through even after the activity
                // state has been saved.
                Fragment dlgCarregando = fm.findFragmentByTag( "DialogCarregando" );
                if ( dlgCarregando != null ) {
                    fm .beginTransaction()
                            .remove( dlgCarregando )
                            .commitAllowingStateLoss();
                }
                if( !retorno ) {
                    AlertDialogFragment frag = AlertDialogFragment.newInstance( R.string.informacao, R.string.servico_indisponivel );
                    fm.beginTransaction().add( frag , "AlertDialogFragment" ).commitAllowingStateLoss();
                } else {
                    // A true status assumes the data list has at least one element, whose
                    // beneficiary e-mail is inserted into the success message.
                    if( parsed.getStatus() ) {
                        String message = activity.getString(R.string.mensagem_enviada_instrucoes, parsed.getData().get(0).getEmailBeneficiario());
                        AlertDialogFragment frag = AlertDialogFragment.newInstance(activity.getString(R.string.mensagem_enviada), null, message);

                        frag.setOnClickPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming the success dialog closes the whole activity.
                                activity.finish();
                            }
                        });
                        fm.beginTransaction().add( frag , "AlertDialogFragment" ).commitAllowingStateLoss();
                    } else {
                        CriticaFrag frag = new CriticaFrag();
                        Bundle args = new Bundle();
                        // The critique list is copied into an ArrayList because putSerializable
                        // needs a Serializable value.
                        args.putSerializable("criticaTOList", new ArrayList<>(parsed.getCriticaList()));
                        frag.setArguments(args);
                        fm.beginTransaction().add(frag, null).commitAllowingStateLoss();
                    }
                }
            }
            // The task marks itself cancelled once it has finished, so isCancelled() is true for
            // it afterward.
            cancel(true);
        }
    }
}
