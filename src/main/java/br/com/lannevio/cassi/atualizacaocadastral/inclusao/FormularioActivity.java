/*
 * Shows a registration-update form whose groups and fields come from a web service, lets the user
 * edit them, validates them and hands the collected values to the next navigation destination. The
 * activity only hosts FormularioFragment and passes its intent extras on as the fragment's
 * arguments. The fragment starts Processo, which downloads the form off the main thread; its
 * onPostExecute calls buildFragment, which inflates one view per field and records each field as a
 * CadastroCampoRetorno in data. Text watchers, selection dialogs, picker activities and the CEP
 * lookup in ProcessoCEP all write back into data and valoresAlterados. acaoSalvar then reads data,
 * marks errors on each field's layout and, after a confirmation dialog, navigates on with the
 * joined values.
 */
package br.com.lannevio.cassi.atualizacaocadastral.inclusao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.FieldHelper;
import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.cassi.atualizacaocadastral.to.CadastroCampoRetorno;
import br.com.lannevio.cassi.atualizacaocadastral.to.CadastroCampoTO;
import br.com.lannevio.cassi.atualizacaocadastral.to.CadastroGrupoTO;
import br.com.lannevio.cassi.atualizacaocadastral.to.CadastroOpcaoTO;
import br.com.lannevio.cassi.atualizacaocadastral.to.CadastroWrapper;
import br.com.lannevio.cassi.atualizacaocadastral.to.CampoObrigatorioTO;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.selecionaarquivo.ArquivoTO;
import br.com.lannevio.selecionaarquivo.SendActivity;
import br.com.lannevio.selecionaarquivo.SendArquivoConfig;
import br.com.lannevio.to.CepTO;
import br.com.lannevio.to.CriticaMensageriaTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoMensageriaWS;
import br.com.lannevio.util.widget.FooterButton;
import br.com.lannevio.util.widget.estadoscidades.CidadeTO;
import br.com.lannevio.util.widget.estadoscidades.EstadoCidadeActivity;
import br.com.lannevio.util.widget.estadoscidades.EstadoTO;
import br.com.tcsistemas.common.cpfcnpj.CPFCNPJHelper;
import br.com.tcsistemas.common.date.DataHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.textfield.TextInputLayout;
import com.bradebex.cassi.R;
import com.uncopt.android.widget.text.justify.JustifiedEditText;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FormularioActivity extends ContainerFragActivity {
    /**
     * Bundle key under which acaoSalvar passes the bracketed, comma-joined field values to the
     * conclusion destination.
     */
    public static final String PARAM = "FormularioActivityParam";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(this);

        super.onCreate(savedInstanceState);

        // The step-two subtitle is set here only when
        // getPermiteSelecaoBeneficiarioAtualizacaoCadastral is true, although the fragment's
        // setActionbar later sets the same subtitle unconditionally.
        if (customizacaoCliente.getPermiteSelecaoBeneficiarioAtualizacaoCadastral()) {
            getSupportActionBar().setSubtitle(getString(R.string.etapa_2_de_2));
        }
    }

    @Override
    public String getActivityTitle() {
        return getString(R.string.formulario);
    }

    @Override
    public Fragment getFragment() {
        // The fragment receives the activity's intent extras as its arguments, so the starting
        // intent must carry the GrupoFamiliaTOParam entry that onCreateView reads.
        Fragment fragment = new FormularioFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Owns the form's whole lifecycle: loading through Processo, building in buildFragment, picker
     * results in onActivityResult, address lookup through ProcessoCEP and submission in
     * acaoSalvar. Its state lives in the fields below and is changed on the main thread; only the
     * reads inside each task's doInBackground happen elsewhere.
     */
    public static class FormularioFragment extends FragmentExtended {
        /**
         * Passed as the tag to RequestHelper.get by both the form request and the CEP request.
         */
        private static final String TAG = "AtualizacaoCadastralNativa";

        /**
         * Family-group data from the arguments: supplies prefill values through getValue, the
         * isTitular flag that can make every field read-only, the login metadata that can block
         * the form, and the CPF used as the preference key on submit.
         */
        private GrupoFamiliaTO grupoFamiliaTO;
        private View viewPrincipal;
        private View viewProgress;
        private View viewContent;
        /**
         * Footer submit button; bloquearTela disables and dims it, and the keyboard listener hides
         * it while the keyboard is open.
         */
        FooterButton button;
        /**
         * Keyed by field id. Every built field starts here, and an optional file field whose
         * selection is emptied is removed, so it is neither validated nor submitted.
         */
        private Map<String, CadastroCampoRetorno> data = new HashMap<>();
        /**
         * previousEdit and nextEdit are the moving cursor of addComponentFocusLink; editList maps
         * each select or text field to the one built after it, which showSelectDialog focuses once
         * a choice is made.
         */
        EditText previousEdit;
        EditText nextEdit;
        HashMap<EditText, EditText> editList = new HashMap<>();
        private CustomizacaoCliente customizacaoCliente;
        /**
         * Raw text of the metadata entry permite_atualizacao_cadastral, or null when absent; only
         * the exact value "false" blocks the form, disabling every field and skipping the group
         * named Observações.
         */
        private String bloqueiaAtualizacao = null;
        /**
         * The form download currently in flight; refresh cancels it before starting a new one and
         * onDestroy cancels it.
         */
        private Processo processo;
        /**
         * Chosen file per field id, handed back to the file picker as its initial selection so
         * reopening it shows the earlier choice.
         */
        private Map<String, ArquivoTO> dataSelecionados = new HashMap<>();
        /**
         * Both maps are seeded with the same prefilled value for every field id; text watchers and
         * select dialogs update only valoresAlterados, so a difference between the two means the
         * user changed that field.
         */
        private Map<String, String> valoresOriginais = new HashMap<>();
        private Map<String, String> valoresAlterados = new HashMap<>();
        /**
         * Field, input and layout of the file field tapped last; onActivityResult writes the
         * FILE_REQ_CODE result into them, so they must be set before the picker returns.
         */
        private CadastroCampoRetorno campoUploadSelecionado;
        private EditText inputUploadSelecionado;
        private TextInputLayout layoutInputSelecionado;
        private EstadoTO estadoSelecionado = null;
        /**
         * State and city fields whose picker was opened last; the result for the matching request
         * code is written into them.
         */
        private CadastroCampoRetorno campoEstadoSelecionado;
        private CadastroCampoRetorno campoCidadeSelecionado;
        /**
         * Request codes that onActivityResult uses to tell the file picker, the state picker and
         * the city picker apart; any other code goes to the superclass.
         */
        private static final int FILE_REQ_CODE = 101;
        private static final int ESTADOS_CIDADES_REQ_CODE = 102;
        private static final int CIDADES_REQ_CODE = 103;
        /**
         * Id of the group whose CEP started the lookup; appended to class names to build address
         * map keys, so group 3 gives keys such as bairro3.
         */
        private String grupoCep = "";
        /**
         * Address fields of classes cep, estado, cidade, bairro, logradouro, digits and
         * complemento, keyed by class plus group id; the three maps share these keys and each key
         * keeps only the last field of that class in a group.
         */
        private Map<String, JustifiedEditText> mapCamposEndereco = new HashMap<>();
        private Map<String, CadastroCampoTO> mapCadastroCamposTOEndereco = new HashMap<>();
        private Map<String, String> mapIdCamposEstados = new HashMap<>();
        /**
         * CEP text captured by the CEP watcher and sent as the cep parameter by ProcessoCEP.
         */
        private String cep;
        /**
         * True only while buildFragment runs, so the CEP watcher ignores text set during building
         * and starts no lookup.
         */
        private boolean initialLoad = false;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            customizacaoCliente = new CustomizacaoCliente(getActivity());
            viewPrincipal = inflater.inflate(R.layout.ly_atualizacao_formulario, null);
            viewProgress = viewPrincipal.findViewById(R.id.progress);
            viewContent = viewPrincipal.findViewById(R.id.content);

            // Read as Serializable under the key the caller set; a missing entry leaves
            // grupoFamiliaTO null and the getMetaLoginDecoded call below throws a
            // NullPointerException.
            grupoFamiliaTO = (GrupoFamiliaTO) getArguments().getSerializable("GrupoFamiliaTOParam");

            button = viewPrincipal.findViewById(R.id.button);
            button.setOnClickListener(view -> acaoSalvar());

            // Hides the footer button while the soft keyboard takes up part of the screen
            viewContent.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                // Worked example: with a root height of 2000 px and a visible frame ending at 1200
                // px, keypadHeight is 800, above the 300 px threshold, so the button is hidden; a
                // gap of 100 px keeps it visible.
                Rect r = new Rect();
                viewContent.getWindowVisibleDisplayFrame(r);
                int screenHeight = viewContent.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15) {
                    button.setVisibility(View.GONE);
                } else {
                    button.setVisibility(View.VISIBLE);
                }
            });

            // Offline, only a toast is shown and no form is requested; nothing here retries later.
            if (isOnline(getActivity())) {
                refresh();
            } else {
                toastResource(getActivity(), R.string.offline);
            }

            // The block flag is read after refresh() has started, yet still before buildFragment,
            // because Processo.onPostExecute runs on the main thread only after onCreateView has
            // returned.
            JsonNode meta = this.grupoFamiliaTO.getMetaLoginDecoded();

            if (meta != null) {
                JsonNode permitenNode = meta.get("permite_atualizacao_cadastral");
                if(permitenNode != null) {
                    bloqueiaAtualizacao = permitenNode.asText();
                }

                if (bloqueiaAtualizacao != null) {
                    // Any non-null value is passed on, but bloquearTela acts only on the text
                    // "false".
                    bloquearTela(bloqueiaAtualizacao);
                }
            }


            setActionbar();
            // Needed so onOptionsItemSelected receives the up arrow that setActionbar enables.
            setHasOptionsMenu(true);

            return viewPrincipal;
        }



        /**
         * Replaces the custom action bar view with a plain title and step subtitle and shows an up
         * arrow handled by onOptionsItemSelected; without an action bar nothing happens.
         */
        private void setActionbar() {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

            if (actionBar != null) {
                actionBar.setCustomView(R.layout.ly_dash_actionbar);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(getString(R.string.formulario));
                actionBar.setSubtitle(getString(R.string.etapa_2_de_2));
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow);
                actionBar.show();
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                // The up arrow pops the back stack of the NavController found from viewPrincipal
                // and consumes the event; other items go to the superclass.
                case android.R.id.home:
                    NavController navController = Navigation.findNavController(viewPrincipal);
                    navController.popBackStack();

                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        /**
         * With "false" the submit button is disabled and dimmed and a dialog shows the configured
         * title and message; any other value changes nothing. commitAllowingStateLoss lets the
         * dialog be added even after the activity state was saved.
         */
        private void bloquearTela(String bloqueado) {
            if (bloqueado.equals("false")) {
                button.setEnabled(false);
                FieldHelper.setAlpha(button, 0.4f);

                String msgNaoPodeSolicitar = customizacaoCliente.getParametroConfigurador("mensagem_nao_pode_atualizacao_cadastral");
                String tituloMsgNaoPodeSolicitar = customizacaoCliente.getParametroConfigurador("titulo_mensagem_nao_pode_atualizacao_cadastral");

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                AlertDialogFragment dialog = AlertDialogFragment.newInstance(tituloMsgNaoPodeSolicitar, null, msgNaoPodeSolicitar);

                dialog.setOnClickPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                ft.add(dialog, "AlertDialogFragment").commitAllowingStateLoss();
            }
        }

        /**
         * Validates every entry in data, marking errors on each field's TextInputLayout, and only
         * when nothing failed asks for confirmation and submits. Format checks apply only to
         * editable fields; the mandatory and dependent-field checks apply to every field.
         */
        protected void acaoSalvar() {
            boolean error = false;
            boolean errorContatoEmergencia = false;
            String celular = "";
            String telefoneFixo = "";
            String nomeContato = "";
            String email = "";
            // The main email is read first, so the confirmation check does not depend on map order.
            for (CadastroCampoRetorno campoEmail : data.values()) {
                if ("email".equalsIgnoreCase(campoEmail.getClasse()) && campoEmail.isEditable() &&
                        campoEmail.getName().equals("atualizacao_cadastral_email"))
                    email = campoEmail.getValue();
            }
            for (CadastroCampoRetorno value : data.values()) {
                // Clears the error left by an earlier attempt, so each press shows only the
                // current errors.
                value.getInputLayout().setErrorEnabled(false);
                if ("telefone".equalsIgnoreCase(value.getClasse()) && value.isEditable()) {
                    // The regex is matched against the text after removeNaoNumerico; the default
                    // wants ten digits whose first three are non-zero, so 1134567890 passes and
                    // 1104567890 fails at the third digit. A non-empty regex_validar_telefone
                    // replaces the default, and a blank number skips the check.
                    String texto = StringHelper.removeNaoNumerico(value.getValue());

                    String regexTelefone = "";

                    if (customizacaoCliente.getParametroConfigurador("regex_validar_telefone") != null &&
                            !customizacaoCliente.getParametroConfigurador("regex_validar_telefone").isEmpty()) {

                        regexTelefone = customizacaoCliente.getParametroConfigurador("regex_validar_telefone");
                    } else {
                        regexTelefone = "^[1-9]{2}[1-9]{1}[0-9]{7}$";
                    }

                    if (StringHelper.isNotBlank(texto) && !texto.matches(regexTelefone)) {
                        value.getInputLayout().setError(getString(R.string.telefone_invalido));
                        error = true;
                    }

                    // Only this named field feeds the emergency-contact check after the loop.
                    if (value.getName().equals("atualizacao_cadastral_contatoTelefoneFixo"))
                        telefoneFixo = value.getValue();
                } else if ("celular".equalsIgnoreCase(value.getClasse()) && value.isEditable()) {
                    // The default mobile pattern wants eleven digits with 9 in third place and a
                    // non-zero fourth, so 11987654321 passes and 1187654321 fails; a non-empty
                    // regex_validar_celular replaces it.
                    String texto = StringHelper.removeNaoNumerico(value.getValue());

                    String regexCelular = "";

                    if (customizacaoCliente.getParametroConfigurador("regex_validar_celular") != null &&
                            !customizacaoCliente.getParametroConfigurador("regex_validar_celular").isEmpty()) {

                        regexCelular = customizacaoCliente.getParametroConfigurador("regex_validar_celular");
                    } else {
                        regexCelular = "^[1-9]{2}9[1-9]{1}[0-9]{7}$";
                    }

                    if (StringHelper.isNotBlank(texto) && !texto.matches(regexCelular)) {
                        value.getInputLayout().setError(getString(R.string.celular_invalido));
                        error = true;
                    }

                    if (value.getName().equals("atualizacao_cadastral_contatoTelefoneCelular"))
                        celular = value.getValue();
                } else if ("cpf".equalsIgnoreCase(value.getClasse()) && value.isEditable()) {
                    String texto = value.getValue();

                    if (StringHelper.isNotBlank(texto)) {
                        // A non-blank CPF must have the masked three, three, three and two digit
                        // group shape, such as 123.456.789-09, and also be accepted by validaCPF;
                        // a blank one is left to the mandatory check.
                        if (!texto.matches("^\\d{3}.\\d{3}.\\d{3}-\\d{2}$") || !CPFCNPJHelper.validaCPF(texto)) {
                            value.getInputLayout().setError(getString(R.string.cpf_invalido));
                            error = true;
                        }
                    }
                } else if ("cnpj".equalsIgnoreCase(value.getClasse()) && value.isEditable()) {
                    String texto = value.getValue();

                    if (StringHelper.isNotBlank(texto)) {
                        // Same rule for CNPJ: the shape ##.###.###/####-## plus acceptance by
                        // validaCNPJ, with blank left to the mandatory check.
                        if (!texto.matches("^\\d{2}.\\d{3}.\\d{3}/\\d{4}-\\d{2}$") || !CPFCNPJHelper.validaCNPJ(texto)) {
                            value.getInputLayout().setError(getString(R.string.cnpj_invalido));
                            error = true;
                        }
                    }

                } else if ("email".equalsIgnoreCase(value.getClasse()) && value.isEditable()) {
                    String texto = value.getValue();

                    // Read here as well; the first loop already set it, so the confirmation
                    // comparison works whatever order the map yields.
                    if (value.getName().equals("atualizacao_cadastral_email"))
                        email = value.getValue();

                    String regexEmail = "";

                    if (customizacaoCliente.getParametroConfigurador("regex_validar_email") != null &&
                            !customizacaoCliente.getParametroConfigurador("regex_validar_email").isEmpty()) {

                        regexEmail = customizacaoCliente.getParametroConfigurador("regex_validar_email");
                    } else {
                        // Without a configured regex_validar_email, the pattern text of the
                        // platform's Patterns.EMAIL_ADDRESS is used through String.matches, which
                        // must match the whole text.
                        regexEmail = Patterns.EMAIL_ADDRESS.toString();
                    }

                    if (StringHelper.isNotBlank(texto) && !texto.matches(regexEmail)) {
                        value.getInputLayout().setError(getString(R.string.email_invalido));
                        error = true;
                    } else if (value.getName().equals("atualizacao_cadastral_email_confirmacao")) {
                        if (!email.equals(value.getValue())) {
                            value.getInputLayout().setError(getString(R.string.email_confirmacao_invalido));
                            error = true;
                        }
                    }

                } else if (value.getName().equals("atualizacao_cadastral_nomeContato")) {
                    nomeContato = value.getValue();
                }

                // A blank or whitespace-only value on a mandatory field is an error whether or not
                // the field is editable, and continue skips the dependent-field check for it.
                if (value.isMandatory() && (value.getValue() == null || value.getValue().trim().length() == 0)) {
                    value.getInputLayout().setError(getString(R.string.campo_obrigatorio));
                    error = true;
                    continue;
                }

                // A field with a blank value becomes required when any field it lists was changed.
                // A field counts as changed when an original non-blank value now differs, or when
                // an originally blank field is now non-blank.
                if ((value.getValue() == null || value.getValue().trim().length() == 0) && value.getCamposOrigatorios() != null && value.getCamposOrigatorios().size() > 0) {
                    // Example: a blank field listing id 5, where 5 started as A and is now B, gets
                    // the error; if 5 started blank and is still blank, it does not.
                    for (CampoObrigatorioTO campo : value.getCamposOrigatorios()) {
                        // valorAtual holds the prefilled value and valorAlterado the current one;
                        // an id in neither map reads as null on both sides and counts as
                        // unchanged.
                        String valorAtual = valoresOriginais.get(campo.getId());
                        String valorAlterado = valoresAlterados.get(campo.getId());

                        if (StringHelper.isNotBlank(valorAtual)) {
                            if (!valorAtual.equals(valorAlterado)) {
                                value.getInputLayout().setError(getString(R.string.campo_obrigatorio));
                                error = true;
                            }
                        } else {
                            if (StringHelper.isNotBlank(valorAlterado)) {
                                value.getInputLayout().setError(getString(R.string.campo_obrigatorio));
                                error = true;
                            }
                        }
                    }
                }

            }

            // A filled emergency contact name with both the landline and mobile contact fields
            // blank fails, and the dedicated message replaces the generic one below.
            if (!nomeContato.trim().isEmpty() &&
                    telefoneFixo.trim().isEmpty() &&
                    celular.trim().isEmpty()) {

                error = true;
                errorContatoEmergencia = true;
            }

            if (!error) {
                // The submission runs only in the positive handler of this confirmation dialog.
                AlertAndroid.showYesNoDialog(getContext(), getString(R.string.confirmacao), getString(R.string.confirma_envio_informacoes),
                        (dialog, id) -> {
                            StringBuilder values = new StringBuilder();
                            values.append("[");

                            // Joins the toString() of every entry, read-only ones included, with
                            // commas inside brackets: entries A and B give [A,B] and an empty map
                            // gives []. The order follows HashMap iteration, not screen order.
                            Iterator<CadastroCampoRetorno> allData = data.values().iterator();
                            while (allData.hasNext()) {
                                CadastroCampoRetorno d = allData.next();
                                values.append(d.toString());
                                if (allData.hasNext()) {
                                    values.append(",");
                                }
                            }

                            values.append("]");

                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            SharedPreferences.Editor editor = prefs.edit();

                            try {
                                // Stores "false" under the family group's CPF in the default
                                // shared preferences; an IOException from getCpf is only printed
                                // and skips the put.
                                editor.putString(grupoFamiliaTO.getCpf(), "false");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            editor.apply();

                            Bundle bundle = new Bundle();
                            // The joined string goes under PARAM and the family group under
                            // GrupoFamiliaTOParam; the action id must exist in the graph that
                            // holds viewPrincipal.
                            bundle.putSerializable(FormularioActivity.PARAM, values.toString());
                            bundle.putParcelable("GrupoFamiliaTOParam", grupoFamiliaTO);

                            NavController navController = Navigation.findNavController(viewPrincipal);
                            navController.navigate(R.id.action_formulario_beficiario_fragment_to_conclusao_formulario_beficiario_fragment, bundle);
                        },
                        null);
            } else {
                if (errorContatoEmergencia) {
                    AlertAndroid.showConfirmDialogPadrao(getContext(), R.string.preencha_campos_telefone_contato_emergencia);
                } else {
                    AlertAndroid.showConfirmDialogPadrao(getContext(), R.string.preencha_campos_obrigatorios);
                }
            }
        }

        /**
         * Cancelling the previous task first means only the newest one builds the form, since a
         * cancelled task's onPostExecute checks isCancelled and does nothing.
         */
        protected void refresh() {
            if (processo != null)
                processo.cancel(true);

            processo = new Processo();

            AsynctaskHelper.executeAsyncTask(processo);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Cancelling here keeps a late reply from building views on a destroyed fragment.
            if (processo != null)
                processo.cancel(true);
        }

        /**
         * Swaps progress and content views; finishLoading also restores the footer button, which
         * the keyboard listener may have hidden.
         */
        private void startLoading() {
            viewProgress.setVisibility(View.VISIBLE);
            viewContent.setVisibility(View.GONE);
        }

        private void finishLoading() {
            viewProgress.setVisibility(View.GONE);
            viewContent.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
        }

        /**
         * Dispatches by request code and only on RESULT_OK; the data parameter shadows the field,
         * so the field map is reached as this.data.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK && requestCode == FILE_REQ_CODE) {
                // The picker returns a list: the count is shown in the field, but only the first
                // file's sent name becomes the value and only the first file is remembered. A null
                // list changes nothing.
                ArrayList<ArquivoTO> arquivos = (ArrayList<ArquivoTO>) data.getSerializableExtra("br.com.lannevio.sendarquivo.retornoparam");

                if (arquivos != null) {
                    if (arquivos.size() > 0) {
                        ArquivoTO arquivo = arquivos.get(0);
                        inputUploadSelecionado.setText(arquivos.size() + " " + getString(R.string.arquivo_selecionado));
                        layoutInputSelecionado.setErrorEnabled(false);
                        campoUploadSelecionado.setValue(arquivo.getNomeEnviado());
                        // Put back into data because an earlier empty selection on an optional
                        // field removed it.
                        this.data.put(campoUploadSelecionado.getId(), campoUploadSelecionado);
                        dataSelecionados.put(campoUploadSelecionado.getId(), arquivo);
                    } else {
                        inputUploadSelecionado.setText(getString(R.string.selecione_um_arquivo));
                        // An emptied selection removes the file from dataSelecionados. A mandatory
                        // field shows the error and stays in data with no value; others are removed.
                        if (campoUploadSelecionado.isMandatory()) {
                            layoutInputSelecionado.setErrorEnabled(true);
                            layoutInputSelecionado.setError(getString(R.string.campo_obrigatorio));
                            campoUploadSelecionado.setValue(null);
                        } else {
                            this.data.remove(campoUploadSelecionado.getId());
                        }
                        this.dataSelecionados.remove(campoUploadSelecionado.getId());
                    }
                }
            } else if (resultCode == Activity.RESULT_OK && requestCode == ESTADOS_CIDADES_REQ_CODE) {
                EstadoTO estadoTO = (EstadoTO) data.getSerializableExtra("estado_to");

                if (estadoTO != null) {
                    if (campoEstadoSelecionado != null) {
                        // On a new state, every dinamico cidade field in the same group is cleared
                        // first, so a city chosen under the old state does not remain.
                        for (CadastroCampoRetorno value : this.data.values()) {
                            if (value.getCampoIdGrupo().equals(campoEstadoSelecionado.getCampoIdGrupo()) &&
                                    value.getTipo() != null && value.getTipo().equalsIgnoreCase("dinamico") &&
                                    value.getClasse() != null && value.getClasse().equalsIgnoreCase("cidade")) {

                                value.getInput().setText(null);
                                value.setValue(null);
                            }
                        }

                        estadoSelecionado = estadoTO;

                        // The UF becomes both the shown text and the value; dinamico fields get no
                        // text watcher, so the value must be set directly.
                        campoEstadoSelecionado.getInput().setText(estadoTO.getUf());
                        campoEstadoSelecionado.setValue(estadoTO.getUf());

                        this.data.put(campoEstadoSelecionado.getId(), campoEstadoSelecionado);
                    }
                }
            } else if (resultCode == Activity.RESULT_OK && requestCode == CIDADES_REQ_CODE) {
                CidadeTO cidadeTO = (CidadeTO) data.getSerializableExtra("cidade_to");

                if (cidadeTO != null) {
                    if (campoCidadeSelecionado != null) {
                        // The city name is shown and stored as the value; without a selected city
                        // field the result is ignored.
                        campoCidadeSelecionado.getInput().setText(cidadeTO.getNome());
                        campoCidadeSelecionado.setValue(cidadeTO.getNome());
                        this.data.put(campoCidadeSelecionado.getId(), campoCidadeSelecionado);
                    }
                }
            } else {
                // Results that are not OK, or carry another code, go to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        /**
         * Links each new select or text field to the one built before it. Calls with A, B and C
         * store null to A, A to B and B to C in editList, so after a choice in A the dialog moves
         * focus to B.
         */
        private void addComponentFocusLink(EditText editText) {
            if (nextEdit != null) {
                previousEdit = nextEdit;
                nextEdit = editText;
            } else {
                nextEdit = editText;
            }

            editList.put(previousEdit, nextEdit);
        }

        /**
         * Hides the soft keyboard for the window holding view; select fields call it on focus
         * because they are filled from a dialog, not typed.
         */
        private static void hideKeyboardFrom(Context context, View view) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        /**
         * labels and keys are parallel lists and the tapped index picks from both. Example: keys 1
         * and 2 with labels Yes and No; tapping No shows No but stores 2 in value and
         * valoresAlterados, then focuses the field linked after this one.
         */
        private void showSelectDialog(List<String> labels, List<String> keys, CadastroCampoTO cadastroCampoTO, CadastroCampoRetorno value, JustifiedEditText texto, TextInputLayout input) {
            CharSequence[] charSequences = labels.toArray(new CharSequence[labels.size()]);

            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

            alertDialog.setItems(charSequences, (dialog, which) -> {
                valoresAlterados.put(cadastroCampoTO.getId(), keys.get(which));
                value.setValue(keys.get(which));
                texto.setText(labels.get(which));
                input.setErrorEnabled(false);
                EditText nextEdit = editList.get(texto);
                if (nextEdit != null)
                    nextEdit.requestFocus();
                dialog.dismiss();
            });
            alertDialog.show();
        }

        /**
         * Inflates a header per group and a field per entry, registers each field in data and the
         * address maps, prefills it, applies type-specific behaviour and finally locks the address
         * detail fields. initialLoad stays true for the whole build.
         */
        private void buildFragment(CadastroWrapper data) {
            this.initialLoad = true;
            List<CadastroGrupoTO> grupos = data.getGrupo();

            LinearLayout container = findViewById(R.id.layout_cadastro_nativo_campos);

            if (grupos != null) {
                for (CadastroGrupoTO grupo : grupos) {
                    // With the form blocked, the group named exactly Observações is skipped, so
                    // its fields never enter data.
                    if ("false".equals(bloqueiaAtualizacao) && grupo.getNome().equals("Observações"))
                        continue;

                    View ly_grupo = LayoutInflater.from(getActivity()).inflate(R.layout.ly_atualizacao_grupo, null);

                    TextView textView = ly_grupo.findViewById(R.id.textview_grupo_cadastro);
                    // Group headers show the name in upper case above the group's fields.
                    textView.setText(grupo.getNome().toUpperCase());
                    container.addView(ly_grupo);

                    List<CadastroCampoTO> campos = grupo.getCampo();

                    if (campos != null) {
                        for (CadastroCampoTO campo : campos) {
                            // These eight address names with a matching address class are forced
                            // editable here; bloquearCamposCep still disables their classes after
                            // the build.
                            if (campo.getClasse() != null &&
                                    campo.getNome() != null) {
                                if ((campo.getClasse().equalsIgnoreCase("logradouro") ||
                                        campo.getClasse().equalsIgnoreCase("digits") ||
                                        campo.getClasse().equalsIgnoreCase("complemento") ||
                                        campo.getClasse().equalsIgnoreCase("bairro")) && (
                                        campo.getNome().equalsIgnoreCase("atualizacao_cadastral_enderecoResidencial_logradouro") ||
                                                campo.getNome().equalsIgnoreCase("atualizacao_cadastral_enderecoCorrespondencia_logradouro") ||
                                                campo.getNome().equalsIgnoreCase("atualizacao_cadastral_enderecoResidencial_numero") ||
                                                campo.getNome().equalsIgnoreCase("atualizacao_cadastral_enderecoCorrespondencia_numero") ||
                                                campo.getNome().equalsIgnoreCase("atualizacao_cadastral_enderecoResidencial_complemento") ||
                                                campo.getNome().equalsIgnoreCase("atualizacao_cadastral_enderecoCorrespondencia_complemento") ||
                                                campo.getNome().equalsIgnoreCase("atualizacao_cadastral_enderecoResidencial_bairro") ||
                                                campo.getNome().equalsIgnoreCase("atualizacao_cadastral_enderecoCorrespondencia_bairro")
                                )) {
                                    campo.setEditavel(true);
                                }
                            }
                            View ly_campo = LayoutInflater.from(getActivity()).inflate(R.layout.ly_cassi_atualizacao_campo, null);
                            TextInputLayout textInputLayout = ly_campo.findViewById(R.id.textlayout_cadastro_nativo_campo);
                            // Mandatory fields get an asterisk after the label, so a label Nome
                            // becomes the hint Nome *.
                            if (campo.getObrigatorio()) {
                                textInputLayout.setHint(campo.getLabel() + " *");
                            } else {
                                textInputLayout.setHint(campo.getLabel());
                            }
                            JustifiedEditText texto = ly_campo.findViewById(R.id.textinput_cadastro_nativo_campo);

                            // This block tests the type ignoring case, while the text-type block
                            // further down compares it exactly.
                            if (campo.getTipo() != null && campo.getTipo().equalsIgnoreCase("text")) {
                                if ("celular".equalsIgnoreCase(campo.getClasse())) {
                                    FieldHelper.insertMask("(##)#####-####", texto);
                                }
                                if ("telefone".equalsIgnoreCase(campo.getClasse())) {
                                    FieldHelper.insertMask("(##)####-####", texto);
                                }
                            }

                            // Email inputs cannot be long-pressed, selected or autofilled, so
                            // their text cannot be selected for copying.
                            if (campo.getClasse() != null && campo.getClasse().equalsIgnoreCase("email")) {
                                texto.setLongClickable(false);
                                texto.setTextIsSelectable(false);
                                texto.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                            }

                            // Every field, whatever its type, gets a CadastroCampoRetorno in data
                            // before its value is known; the stored input and layout let
                            // acaoSalvar read text and show errors.
                            CadastroCampoRetorno value = new CadastroCampoRetorno();
                            value.setId(campo.getId());
                            value.setName(campo.getNome());
                            value.setRefBeneficiario(campo.getRefBeneficiario());
                            value.setLabel(campo.getLabel());
                            value.setEditable(campo.getEditavel());
                            value.setMandatory(campo.getObrigatorio());
                            value.setInput(texto);
                            value.setInputLayout(textInputLayout);
                            value.setCamposOrigatorios(campo.getCamposOrigatorios());
                            value.setCampoIdGrupo(grupo.getId());
                            value.setClasse(campo.getClasse());
                            value.setTipo(campo.getTipo());
                            this.data.put(campo.getId(), value);

                            boolean preenchidoAnteriormente = false;
                            // The default value is replaced by the family group's value for
                            // refBeneficiario when that is non-blank, and only then can
                            // bloqueiaEdicaoSePrevisamentePreechido lock the field. An IOException
                            // is logged and the default kept.
                            String valor = campo.getValorPadrao();
                            if (StringHelper.isNotBlank(campo.getRefBeneficiario())) {
                                try {
                                    if (StringHelper.isNotBlank(grupoFamiliaTO.getValue(campo.getRefBeneficiario()))) {
                                        valor = grupoFamiliaTO.getValue(campo.getRefBeneficiario());
                                        preenchidoAnteriormente = campo.bloqueiaEdicaoSePrevisamentePreechido();
                                    }
                                } catch (IOException e) {
                                    LogHelper.log(e);
                                }
                            }
                            // A class of exactly data is parsed with the YYYYtcMMtcDD format and
                            // rewritten with DataHelper.format's default; an unparsable date is
                            // logged and shown unchanged.
                            if ("data".equals(campo.getClasse()) && valor != null) {
                                try {
                                    Date d = DataHelper.parse(valor, DataHelper.FormatoData.YYYYtcMMtcDD);
                                    valor = DataHelper.format(d);
                                } catch (ParseException e) {
                                    LogHelper.log(e);
                                }
                            }

                            // CPF values are shown as formatarCpf returns them, and the same
                            // formatted text is stored as the value.
                            if ("cpf".equalsIgnoreCase(campo.getClasse()) && valor != null) {
                                valor = CPFCNPJHelper.formatarCpf(valor);
                            }
                            // The text is set before any watcher is attached, so prefilling fires
                            // none of the watchers added below.
                            texto.setText(valor);
                            value.setValue(valor);

                            valoresOriginais.put(campo.getId(), valor);
                            valoresAlterados.put(campo.getId(), valor);

                            List<String> classes = new ArrayList<>();
                            classes.add("cep");
                            classes.add("estado");
                            classes.add("cidade");
                            classes.add("bairro");
                            classes.add("logradouro");
                            classes.add("digits");
                            classes.add("complemento");

                            // contains is case-sensitive, so only these lower-case class names
                            // enter the address maps.
                            if (campo.getClasse() != null && classes.contains(campo.getClasse())) {
                                mapCamposEndereco.put(campo.getClasse() + grupo.getId(), texto);
                                mapCadastroCamposTOEndereco.put(campo.getClasse() + grupo.getId(), campo);
                                mapIdCamposEstados.put(campo.getClasse() + grupo.getId(), campo.getId());
                            }

                            // A field is read-only when prefilled with locking, not editable, or
                            // when isTitular is false; a non-titular member therefore sees every
                            // field disabled apart from the exceptions below.
                            boolean disabled = preenchidoAnteriormente || !campo.getEditavel() || !grupoFamiliaTO.isTitular();
                            texto.setEnabled(!disabled);

                            // Disabled fields of any type but varchar are made unfocusable and
                            // greyed, except the main email and the celular field with these
                            // names, which are enabled again in black; a null type skips this
                            // block.
                            if (disabled && campo.getTipo() != null && !campo.getTipo().equalsIgnoreCase("varchar")) {
                                if (campo.getClasse() != null &&
                                        campo.getNome() != null &&
                                        (campo.getClasse().equalsIgnoreCase("email") ||
                                                campo.getClasse().equalsIgnoreCase("celular")) && (
                                        campo.getNome().equalsIgnoreCase("atualizacao_cadastral_email") ||
                                                campo.getNome().equalsIgnoreCase("atualizacao_cadastral_telefone_celular")
                                )) {
                                    texto.setEnabled(true);
                                    texto.setFocusable(true);
                                    texto.setTextColor(Color.BLACK);
                                } else {
                                    texto.setFocusable(false);
                                    texto.setTextColor(getResources().getColor(R.color.secundary_text));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        texto.setBackground(getResources().getDrawable(R.drawable.disabled));
                                    }
                                }
                            }

                            // Select fields need at least one option; a null key listener stops
                            // typing, and the value keeps an option's valor while the screen shows
                            // its label.
                            if (campo.getTipo() != null && campo.getTipo().equals("select") &&
                                    campo.getOpcoes() != null && campo.getOpcoes().size() > 0) {

                                addComponentFocusLink(texto);

                                texto.setInputType(InputType.TYPE_CLASS_TEXT);
                                texto.setKeyListener(null);

                                List<String> keys = new ArrayList<>();
                                int cont = 0;
                                int idx = -1;

                                // Finds the option whose valor matches the prefilled text ignoring
                                // case, the last match winning. With valor 1 label Yes and valor 2
                                // label No and a prefill of 2, idx is 1 and the field shows No;
                                // with no match the raw text stays.
                                for (CadastroOpcaoTO opcao : campo.getOpcoes()) {
                                    keys.add(opcao.getValor());

                                    if (texto.getText() != null && texto.getText().toString().equalsIgnoreCase(opcao.getValor())) {
                                        idx = cont;
                                    }

                                    cont++;
                                }

                                List<String> labels = new ArrayList<>();
                                cont = 0;
                                for (CadastroOpcaoTO opcao : campo.getOpcoes()) {
                                    labels.add(opcao.getLabel());
                                    if (cont == idx)
                                        texto.setText(opcao.getLabel());
                                    cont++;
                                }

                                texto.setLongClickable(false);

                                CadastroCampoTO finalFinalCampoFocus = campo;
                                CadastroCampoRetorno finalValue = value;
                                JustifiedEditText finalTexto = texto;
                                TextInputLayout finalInput = textInputLayout;
                                // Both a tap and gaining focus open the dialog; on focus the
                                // keyboard is hidden first.
                                texto.setOnClickListener((p) -> showSelectDialog(labels, keys, finalFinalCampoFocus, finalValue, finalTexto, finalInput));


                                JustifiedEditText finalTexto1 = texto;
                                CadastroCampoTO finalCampoFocus = campo;
                                texto.setOnFocusChangeListener((View v, boolean focus) -> {
                                    if (focus) {
                                        hideKeyboardFrom(getContext(), finalTexto1);
                                        showSelectDialog(labels, keys, finalCampoFocus, finalValue, finalTexto1, finalInput);
                                    }
                                });
                            }

                            // Text fields join the focus chain and get a watcher that keeps value
                            // and valoresAlterados in step with every edit.
                            if (campo.getTipo() != null && campo.getTipo().equals("text")) {

                                addComponentFocusLink(texto);

                                if ("cpf".equalsIgnoreCase(campo.getClasse())) {
                                    FieldHelper.insertMask("###.###.###-##", texto);
                                }
                                if ("cep".equalsIgnoreCase(campo.getClasse())) {

                                    final CadastroGrupoTO finalGrupo = grupo;
                                    texto.addTextChangedListener(new TextWatcher() {

                                        public void afterTextChanged(Editable s) {
                                        }

                                        public void beforeTextChanged(CharSequence s, int start,
                                                                      int count, int after) {

                                            // Skips lookups for text set while the form is being
                                            // built.
                                            if (initialLoad)
                                                return;

                                            cep = s.toString();

                                            // A complete masked CEP is being replaced by another complete one
                                            if (after == 10 && count == 10) {
                                                // The group id is stored before ProcessoCEP starts,
                                                // because its onPostExecute uses it to pick this
                                                // group's address fields. Clearing the CEP or typing
                                                // it digit by digit replaces fewer than 10
                                                // characters and starts no lookup.
                                                grupoCep = finalGrupo.getId();

                                                new ProcessoCEP().execute();
                                            }
                                        }

                                        public void onTextChanged(CharSequence s, int start,
                                                                  int before, int count) {

                                        }
                                    });

                                    // The mask is installed after the lookup watcher; a masked CEP
                                    // such as 01.234-567 is the 10 characters that watcher waits
                                    // for.
                                    FieldHelper.insertMask("##.###-###", texto);
                                }

                                CadastroCampoRetorno finalValue1 = value;
                                CadastroCampoTO finalCampo = campo;
                                TextInputLayout finalInput1 = textInputLayout;
                                JustifiedEditText finalTexto2 = texto;
                                texto.addTextChangedListener(new TextWatcher() {

                                    public void afterTextChanged(Editable s) {
                                        // afterTextChanged stores the final text on every edit,
                                        // and beforeTextChanged clears the field's error as soon
                                        // as editing starts.
                                        valoresAlterados.put(finalCampo.getId(), s.toString());
                                        finalValue1.setValue(s.toString());
                                    }

                                    public void beforeTextChanged(CharSequence s, int start,
                                                                  int count, int after) {
                                        finalInput1.setErrorEnabled(false);
                                    }

                                    public void onTextChanged(CharSequence s, int start,
                                                              int before, int count) {

                                    }
                                });


                                if (campo.getClasse() != null) {
                                    // number, cpf, cep and digits open a numeric keypad, telefone
                                    // and celular a phone keypad, and anything else plain text;
                                    // the switch matches class names case-sensitively.
                                    switch (campo.getClasse()) {
                                        case "number":
                                            finalTexto2.setInputType(InputType.TYPE_CLASS_NUMBER);
                                            break;
                                        case "cpf":
                                            finalTexto2.setInputType(InputType.TYPE_CLASS_NUMBER);
                                            break;
                                        case "cep":
                                            finalTexto2.setInputType(InputType.TYPE_CLASS_NUMBER);
                                            break;
                                        case "telefone":
                                            finalTexto2.setInputType(InputType.TYPE_CLASS_PHONE);
                                            break;
                                        case "celular":
                                            finalTexto2.setInputType(InputType.TYPE_CLASS_PHONE);
                                            break;
                                        case "digits":
                                            finalTexto2.setInputType(InputType.TYPE_CLASS_NUMBER);
                                            break;
                                        default:
                                            finalTexto2.setInputType(InputType.TYPE_CLASS_TEXT);
                                            break;
                                    }
                                } else {
                                    finalTexto2.setInputType(InputType.TYPE_CLASS_TEXT);
                                }
                            }

                            // File fields show a prompt in the theme colour and open the picker on
                            // tap instead of taking focus.
                            if (campo.getTipo() != null && campo.getTipo().equals("file")) {
                                texto.setText(getString(R.string.selecione_um_arquivo));
                                texto.setTextColor(ContextCompat.getColor(getActivity(), R.color.theme_color));
                                texto.setFocusable(false);

                                CadastroCampoTO finalCampo1 = campo;
                                TextInputLayout finalInput2 = textInputLayout;
                                CadastroCampoRetorno finalValue2 = value;
                                JustifiedEditText finalTexto3 = texto;
                                texto.setOnClickListener((p) -> {
                                    ArrayList<ArquivoTO> arquivoTOs = new ArrayList<ArquivoTO>();

                                    // A file already chosen for this field is passed as the
                                    // initial selection, and the field's maxItens, when set,
                                    // limits the file count.
                                    if (dataSelecionados.get(finalValue2.getId()) != null) {
                                        arquivoTOs.add(dataSelecionados.get(finalValue2.getId()));
                                    }
                                    SendArquivoConfig config = new SendArquivoConfig("com.bradebex.cassi");
                                    if (finalCampo1.getMaxItens() != null) {
                                        config.setMaxFiles(finalCampo1.getMaxItens());
                                    }
                                    config.setIdentityPoolId("us-east-1:00000000-0000-0000-0000-000000000000");
                                    config.setBucketName(customizacaoCliente.getAmazonBucket());
                                    config.setWarningText(getString(R.string.selecionar_imagem_documento));
                                    config.setEmptyText(getString(R.string.nenhum_arquivo_enviado));
                                    config.setArquivosIniciais(arquivoTOs);
                                    Intent intent = new Intent(getActivity(), SendActivity.class);
                                    intent.putExtra("br.com.lannevio.sendarquivo.param", config);
                                    startActivityForResult(intent, FILE_REQ_CODE);
                                    // These references are set just after the picker starts; its
                                    // result arrives later on the main thread, so onActivityResult
                                    // sees this field.
                                    inputUploadSelecionado = finalTexto3;
                                    layoutInputSelecionado = finalInput2;
                                    campoUploadSelecionado = finalValue2;
                                });
                            }

                            // Dinamico fields are not typed into: class estado opens the state
                            // picker and class cidade the city picker, while other classes do
                            // nothing on tap.
                            if (campo.getTipo() != null && campo.getTipo().equalsIgnoreCase("dinamico")) {
                                texto.setFocusable(false);

                                CadastroCampoTO finalCampo2 = campo;
                                CadastroCampoRetorno finalValue3 = value;
                                texto.setOnClickListener((p) -> {
                                    if (finalCampo2.getClasse().equals("estado")) {
                                        campoEstadoSelecionado = finalValue3;
                                        Intent intent = new Intent(getContext(), EstadoCidadeActivity.class);
                                        intent.putExtra("estado_to", true);
                                        startActivityForResult(intent, ESTADOS_CIDADES_REQ_CODE);
                                    } else if (finalCampo2.getClasse().equals("cidade")) {
                                        campoCidadeSelecionado = finalValue3;
                                        String ufSelecionado = "";

                                        // The city picker gets the UF shown in the dinamico estado
                                        // field of the same group, or an empty UF when none is
                                        // filled; if several qualify, the last non-blank one in
                                        // map order wins.
                                        for (CadastroCampoRetorno retorno : this.data.values()) {
                                            if (retorno.getCampoIdGrupo().equals(finalValue3.getCampoIdGrupo()) &&
                                                    retorno.getTipo() != null && retorno.getTipo().equalsIgnoreCase("dinamico") &&
                                                    retorno.getClasse() != null && retorno.getClasse().equalsIgnoreCase("estado")) {

                                                if (StringHelper.isNotBlank(retorno.getInput().getText().toString())) {
                                                    ufSelecionado = retorno.getInput().getText().toString();
                                                }
                                            }
                                        }

                                        EstadoTO estadoTO = new EstadoTO(null, "", ufSelecionado, "");

                                        Intent intent = new Intent(getContext(), EstadoCidadeActivity.class);
                                        intent.putExtra("cidade_to", estadoTO);
                                        startActivityForResult(intent, CIDADES_REQ_CODE);
                                    }
                                });
                            }

                            // Observation text areas wrap instead of scrolling horizontally and
                            // use the secondary text colour.
                            if (campo.getClasse() != null && campo.getTipo() != null && campo.getTipo().equalsIgnoreCase("varchar") && campo.getClasse().equalsIgnoreCase("observacoes")) {
                                texto.setHorizontallyScrolling(false);
                                texto.setTextColor(getResources().getColor(R.color.secundary_text));
                            }

                            if (campo.getClasse() != null && campo.getClasse().equalsIgnoreCase("observacoes")) {
                            }

                            // A blocked form disables every field last, overriding any enabling
                            // done above.
                            if ("false".equals(bloqueiaAtualizacao)) {
                                texto.setEnabled(false);
                            }

                            container.addView(ly_campo);
                        }
                    }
                }
            }

            // The flag is cleared before locking; bloquearCamposCep changes only enabled state and
            // colour, so no lookup starts.
            this.initialLoad = false;

            bloquearCamposCep();
        }

        /**
         * Writes a lookup result into the address field under idCampo, such as bairro3. Its
         * enabled state follows the prefill lock and the editable flag only; isTitular and the
         * block flag are not consulted. A key with no field changes nothing.
         */
        private void atualizarCampo(String idCampo, String valor) {
            CadastroCampoTO cadastroCampoTO = mapCadastroCamposTOEndereco.get(idCampo);

            boolean disabled = false;

            if (cadastroCampoTO != null) {
                boolean preenchidoAnteriormente = false;
                if (StringHelper.isNotBlank(cadastroCampoTO.getRefBeneficiario())) {
                    try {
                        if (StringHelper.isNotBlank(grupoFamiliaTO.getValue(cadastroCampoTO.getRefBeneficiario())) &&
                                cadastroCampoTO.bloqueiaEdicaoSePrevisamentePreechido()) {

                            preenchidoAnteriormente = true;
                        }
                    } catch (IOException e) {
                        LogHelper.log(e);
                    }
                }
                disabled = preenchidoAnteriormente || !cadastroCampoTO.getEditavel();
            }

            JustifiedEditText injusttifiedEditText = mapCamposEndereco.get(idCampo);

            if (injusttifiedEditText != null) {
                injusttifiedEditText.setText(valor);
                injusttifiedEditText.setEnabled(!disabled);

                if (disabled) {
                    injusttifiedEditText.setTextColor(getResources().getColor(R.color.secundary_text));
                } else {
                    injusttifiedEditText.setTextColor(Color.BLACK);
                }
            }
        }

        // Address fields start locked; they are filled and unlocked by the CEP lookup
        private void bloquearCamposCep() {
            List<String> classes = new ArrayList<>();
            classes.add("bairro");
            classes.add("logradouro");
            classes.add("digits");
            classes.add("complemento");

            // Walks the two maps by position and disables, greying the text, fields whose
            // CadastroCampoTO class is bairro, logradouro, digits or complemento; cep, estado and
            // cidade keep their built state and no text is cleared.
            for (int i = 0; i < mapCamposEndereco.size(); i++) {
                Object key = mapCamposEndereco.keySet().toArray()[i];
                Object keyCadastroCampo = mapCadastroCamposTOEndereco.keySet().toArray()[i];

                CadastroCampoTO cadastroCampoTO = mapCadastroCamposTOEndereco.get(keyCadastroCampo.toString());
                JustifiedEditText injusttifiedEditText = mapCamposEndereco.get(key.toString());

                if (injusttifiedEditText != null && cadastroCampoTO != null) {
                    if (classes.contains(cadastroCampoTO.getClasse())) {
                        injusttifiedEditText.setEnabled(false);
                        injusttifiedEditText.setTextColor(getResources().getColor(R.color.secundary_text));
                    }
                }
            }
        }


        /**
         * Enables or disables the address field under name, such as logradouro3, with black or
         * secondary text; a missing key is ignored, and the field's own editable rules are not
         * consulted.
         */
        private void campoInputEnabled(String name, Boolean boo) {
            JustifiedEditText injusttifiedEditText = mapCamposEndereco.get(name);

            if (injusttifiedEditText != null) {
                injusttifiedEditText.setEnabled(boo);
                if (!boo) {
                    injusttifiedEditText.setTextColor(getResources().getColor(R.color.secundary_text));
                } else {
                    injusttifiedEditText.setTextColor(Color.BLACK);
                }
            }
        }

        /**
         * Loads the form definition: onPreExecute shows the progress view, doInBackground reports
         * success only when the reply parses with at least one CadastroWrapper, and onPostExecute
         * builds from the first one.
         */
        class Processo extends AsyncTask<Void, String, Boolean> {

            private RetornoMensageriaWS<CadastroWrapper, CriticaMensageriaTO> retornoWS;

            @Override
            protected void onPreExecute() {
                startLoading();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean retorno = false;
                try {
                    if (isOnline(getActivity())) {
                        Date dtInicioLogin = new Date();
                        String cod_operadora = customizacaoCliente.getIdOperadora();

                        // The shared mapper reads the reply as RetornoMensageriaWS of
                        // CadastroWrapper and CriticaMensageriaTO through a parametric JavaType,
                        // so the generic data list is typed.
                        ObjectMapper mapper = ProcessoConfiguracao.mapper;
                        JavaType javaType = mapper.getTypeFactory().constructParametricType(RetornoMensageriaWS.class, CadastroWrapper.class, CriticaMensageriaTO.class);

                        Map<String, String> parms = new HashMap<>();
                        // The operator id and mshash from the client configuration are sent to the
                        // formulario/get_formulario path under getUrlAtualizacaoCadastral.
                        parms.put("id_operadora", cod_operadora);

                        parms.put("mshash", customizacaoCliente.getMsHash());

                        String urlBase = customizacaoCliente.getUrlAtualizacaoCadastral() + "formulario/get_formulario";

                        RequestHelper requestHelper = new RequestHelper(getContext());

                        String json = requestHelper.get(TAG, urlBase, parms);

                        retornoWS = mapper.readValue(json, javaType);

                        RequestHelper.fakeDelay(dtInicioLogin);

                        if (retornoWS != null && retornoWS.getData() != null && !retornoWS.getData().isEmpty()) {
                            retorno = true;
                        }
                    }
                } catch (Exception e) {
                    // Any failure, parse errors included, is logged and leaves retorno false,
                    // which leads to the retry dialog.
                    LogHelper.log(e);
                }
                return retorno;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (!isCancelled()) {
                    // false, meaning offline, failed or empty, offers a retry that calls refresh;
                    // a reply with status false shows its critica list and leaves the loading view
                    // up; otherwise only the first wrapper is built and the content shown.
                    if (!result) {
                        AlertAndroid.showRetryDialog(getActivity(), new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                refresh();
                            }
                        });
                    } else {
                        if (retornoWS != null && !retornoWS.getStatus()) {
                            AlertAndroid.showCriticaDialog(getContext(), retornoWS.getCriticaList());
                        } else {
                            buildFragment(retornoWS.getData().get(0));
                            finishLoading();
                        }
                    }
                }
            }

        }

        /**
         * Looks up the address for cep and fills the address fields of the group in grupoCep; both
         * fields are read while it runs, so they must be set before execute, as the CEP watcher
         * does.
         */
        class ProcessoCEP extends AsyncTask<Void, String, Boolean> {

            private RetornoMensageriaWS<CepTO, CriticaMensageriaTO> retornoWS;
            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                // Cancellable progress dialog; cancelling only closes the dialog, since no cancel
                // listener is set and the request still completes.
                this.progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("Carregando CEP...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean retorno = false;
                try {
                    if (isOnline(getActivity())) {
                        Date dtInicioLogin = new Date();
                        String cod_operadora = customizacaoCliente.getIdOperadora();

                        ObjectMapper mapper = ProcessoConfiguracao.mapper;
                        JavaType javaType = mapper.getTypeFactory().constructParametricType(RetornoMensageriaWS.class, CepTO.class, CriticaMensageriaTO.class);

                        Map<String, String> parms = new HashMap<>();
                        parms.put("id_operadora", cod_operadora);
                        // Sends the operator id and the captured cep to the configured CEP
                        // endpoint.
                        parms.put("cep", cep);

                        RequestHelper requestHelper = new RequestHelper(getContext());

                        String urlBase = customizacaoCliente.getUrlBaseCep();

                        String json = requestHelper.get(TAG, urlBase, parms);

                        retornoWS = mapper.readValue(json, javaType);

                        RequestHelper.fakeDelay(dtInicioLogin);

                        if (retornoWS != null && retornoWS.getData() != null && !retornoWS.getData().isEmpty()) {
                            retorno = true;
                        }
                    }
                } catch (Exception e) {
                    LogHelper.log(e);
                }
                return retorno;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    // Success needs status true and at least one CepTO, of which only the first is
                    // used. If doInBackground failed, retornoWS is null and this call throws,
                    // sending control to the catch that empties the group's address fields.
                    if (retornoWS.getStatus() && retornoWS.getData() != null && retornoWS.getData().size() > 0) {
                        CepTO cepTO = retornoWS.getData().get(0);

                        // estado and cidade values are written into data directly, so the
                        // submitted value follows the lookup even for fields that have no text
                        // watcher.
                        String cadastroCampoEstado = mapIdCamposEstados.get("estado" + grupoCep);

                        if (cadastroCampoEstado != null) {
                            if (data.containsKey(cadastroCampoEstado)) {
                                data.get(cadastroCampoEstado).setValue(cepTO.getUf());
                            }
                        }

                        String cadastroCampoCidade = mapIdCamposEstados.get("cidade" + grupoCep);

                        if (cadastroCampoCidade != null) {
                            if (data.containsKey(cadastroCampoCidade)) {
                                data.get(cadastroCampoCidade).setValue(cepTO.getCidade());
                            }
                        }

                        // atualizarCampo sets text and enabled state first; the campoInputEnabled
                        // calls after it decide the final state, locking bairro and logradouro
                        // when the lookup filled them and opening them when it returned blank.
                        // Number and complement are always opened.
                        atualizarCampo("estado" + grupoCep, cepTO.getUf());
                        atualizarCampo("cidade" + grupoCep, cepTO.getCidade());

                        if (cepTO.getBairro() != null && !cepTO.getBairro().trim().isEmpty()) {
                            atualizarCampo("bairro" + grupoCep, cepTO.getBairro());
                            campoInputEnabled("bairro" + grupoCep, false);
                        } else {
                            atualizarCampo("bairro" + grupoCep, "");
                            campoInputEnabled("bairro" + grupoCep, true);
                        }

                        if (cepTO.getLogradouro() != null && !cepTO.getLogradouro().trim().isEmpty()) {
                            atualizarCampo("logradouro" + grupoCep, cepTO.getLogradouro());
                            campoInputEnabled("logradouro" + grupoCep, false);
                        } else {
                            atualizarCampo("logradouro" + grupoCep, "");
                            campoInputEnabled("logradouro" + grupoCep, true);
                        }

                        campoInputEnabled("digits" + grupoCep, true);
                        campoInputEnabled("complemento" + grupoCep, true);
                    } else {
                        // A rejected CEP shows the critica list, clears the CEP text and locks the
                        // six other address fields of the group; clearing replaces 10 characters
                        // with 0, so the CEP watcher starts no new lookup.
                        AlertAndroid.showCriticaDialog(getContext(), retornoWS.getCriticaList());

                        mapCamposEndereco.get("cep" + grupoCep).setText("");
                        campoInputEnabled("estado" + grupoCep, false);
                        campoInputEnabled("cidade" + grupoCep, false);
                        campoInputEnabled("bairro" + grupoCep, false);
                        campoInputEnabled("logradouro" + grupoCep, false);
                        campoInputEnabled("digits" + grupoCep, false);
                        campoInputEnabled("complemento" + grupoCep, false);
                    }
                } catch (Exception e) {
                    // On any exception, a null reply included, the CEP and the six address fields
                    // of the group are emptied while their enabled state is left as it was.
                    mapCamposEndereco.get("cep" + grupoCep).setText("");
                    mapCamposEndereco.get("estado" + grupoCep).setText("");
                    mapCamposEndereco.get("cidade" + grupoCep).setText("");
                    mapCamposEndereco.get("bairro" + grupoCep).setText("");
                    mapCamposEndereco.get("logradouro" + grupoCep).setText("");
                    mapCamposEndereco.get("digits" + grupoCep).setText("");
                    mapCamposEndereco.get("complemento" + grupoCep).setText("");
                }
            }
        }
    }
}
