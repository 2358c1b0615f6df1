/*
 * Lets the user report wrong data about a care provider, inside a host activity that passes its
 * intent extras to the fragment. On send, the fragment copies all of the provider's fields into a
 * request map, adds a 1/0 flag for each checkbox in ItensInconsistencia and the comment if one was
 * typed. It proceeds only when at least one box is checked or a comment exists, and when the
 * customization shows a terms checkbox, only if that box is ticked. When online, a background task
 * POSTs the map to notifica_inconsistencia.php. On success the response text becomes the body of
 * an e-mail to the operator's addresses, and the screen navigates back. The operator record is
 * loaded at the end of onCreateView and is read only in senderEmail.
 */
package br.com.lannevio.guia.detalhe;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.persistencia.dao.OperadoraDAO;
import br.com.lannevio.to.OperadoraTO;
import br.com.lannevio.to.PrestadorTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.bradebex.cassi.R;

import java.util.HashMap;
import java.util.Map;

public class InconsistenciaActivity extends ContainerFragActivity
{

    @Override
    public String getActivityTitle()
    {
        // The title is a fixed string resource, unlike the customized labels used elsewhere.
        return getResources().getString(R.string.inconsistencias);
    }

    @Override
    public Fragment getFragment()
    {
        InconsistenciaFrag fragment = new InconsistenciaFrag();
        // The fragment reads prestadorTO and the operator id from these arguments.
        fragment.setArguments(getIntent().getExtras());

        return fragment;
    }

    /**
     * Each constant pairs a request parameter name with a checkbox id; the send handler walks
     * values(), so a new constant adds both a check and a parameter, and its id must exist in the
     * inflated layout.
     */
    public enum ItensInconsistencia
    {

        ENDERECO("fg_endereco", R.id.checkbox_endereco), TELEFONE("fg_telefone", R.id.checkbox_telefone), EMAIL(
                "fg_email", R.id.checkbox_email), MAPA("fg_mapa", R.id.checkbox_mapa), SITE("fg_site",
                R.id.checkbox_site), NAO_RESPONDE_TEL("fg_nao_responde_tel", R.id.checkbox_nao_responde_tel);

        public final String param;

        /**
         * Private, but reachable from the fragment because both are nested in the same outer
         * class.
         */
        private final int resField;

        ItensInconsistencia(String param, int resField)
        {
            this.param = param;
            this.resField = resField;
        }
    }

    public static class InconsistenciaFrag extends FragmentExtended
    {

        /**
         * Passed to RequestHelper.post as the request tag.
         */
        private static final String TAG = "InconsistenciaFrag";

        private PrestadorTO prestadorTO;

        private String idOperadora;

        /**
         * Loaded from local storage at the end of onCreateView; senderEmail reads its e-mail
         * fields after a successful send.
         */
        private OperadoraTO operadoraTO;

        private CustomizacaoCliente customizacaoCliente;

        private EditText campoComentario;

        private CheckBox checkBoxTermosUso;

        private View mainView;

        private Processo processo;

        private Button btEnviar;

        private NavController navController;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            customizacaoCliente = new CustomizacaoCliente(getActivity());
            new AnalyticsHelper(getContext()).trackScreen(R.string.inconsistencias);
            this.navController = Navigation.findNavController(getActivity(), R.id.layoutFrag);
            // getArguments() is dereferenced directly, so the fragment must be created with
            // arguments.
            prestadorTO = (PrestadorTO) getArguments().getSerializable("prestadorTO");
            idOperadora = getArguments().getString("OperadoraGuiaTO.PARAM");

            mainView = inflater.inflate(R.layout.ly_inconsistencia, null, false);
            btEnviar = mainView.findViewById(R.id.button);
            campoComentario = mainView.findViewById(R.id.editText1);
            checkBoxTermosUso = mainView.findViewById(R.id.checkBoxTermosUso);
            btEnviar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {

                    // Built anew on every click from the current provider and form state, so a
                    // repeated send reflects the latest checkboxes.
                    Map<String, String> parametrosRegistraInconsistencia = new HashMap<String, String>();

                    parametrosRegistraInconsistencia.put("id_operadora", idOperadora);
                    parametrosRegistraInconsistencia.put("fg_origem", "1");
                    parametrosRegistraInconsistencia.put("codigo_legado", prestadorTO
                            .getCodigo_legado());

                    parametrosRegistraInconsistencia.put("nome", prestadorTO
                            .getNome_prestador());
                    parametrosRegistraInconsistencia.put("ds_especialidade", prestadorTO
                            .getEspecialidade());
                    parametrosRegistraInconsistencia.put("endereco", prestadorTO
                            .getEndereco());
                    parametrosRegistraInconsistencia.put("numero", prestadorTO.getNumero());
                    parametrosRegistraInconsistencia.put("bairro", prestadorTO.getBairro());
                    parametrosRegistraInconsistencia
                            .put("ds_cidade", prestadorTO.getNome_cidade());
                    parametrosRegistraInconsistencia.put("id_estado", prestadorTO
                            .getUf_estado());
                    parametrosRegistraInconsistencia.put("cep", prestadorTO.getCep());
                    parametrosRegistraInconsistencia.put("site", prestadorTO.getSite_url());
                    parametrosRegistraInconsistencia.put("email", prestadorTO.getEmail());
                    parametrosRegistraInconsistencia.put("telefone_primario", prestadorTO
                            .getTelefone_primario());
                    parametrosRegistraInconsistencia.put("telefone_secundario", prestadorTO
                            .getTelefone_secundario());

                    parametrosRegistraInconsistencia.put("id_especialidade", prestadorTO
                            .getId_especialidade());
                    parametrosRegistraInconsistencia.put("id_plano", prestadorTO.getId_plano());
                    parametrosRegistraInconsistencia.put("complemento", prestadorTO
                            .getComplemento());
                    parametrosRegistraInconsistencia.put("id_cidade", prestadorTO
                            .getId_cidade());
                    parametrosRegistraInconsistencia.put("site", prestadorTO.getSite_url());
                    parametrosRegistraInconsistencia.put("latitude", prestadorTO.getLatitude());
                    parametrosRegistraInconsistencia
                            .put("longitude", prestadorTO.getLongitude());
                    parametrosRegistraInconsistencia.put("cpf_cnpj", prestadorTO.getCpf_cnpj());
                    parametrosRegistraInconsistencia.put("prioridade", prestadorTO
                            .getPrioridade());
                    parametrosRegistraInconsistencia.put("sequencial_endereco", prestadorTO
                            .getSequencial_endereco());
                    parametrosRegistraInconsistencia.put("razao_social", prestadorTO
                            .getRazao_social());
                    parametrosRegistraInconsistencia.put("sigla_conselho_regional",
                            prestadorTO.getSigla_conselho_regional());
                    parametrosRegistraInconsistencia.put("uf_conselho_regional", prestadorTO
                            .getUf_conselho_regional());
                    parametrosRegistraInconsistencia.put("numero_conselho_regional",
                            prestadorTO.getNumero_conselho_regional());
                    parametrosRegistraInconsistencia.put("facebook", prestadorTO.getFacebook());
                    parametrosRegistraInconsistencia.put("twitter", prestadorTO.getTwitter());
                    parametrosRegistraInconsistencia.put("acessibilidade", prestadorTO
                            .getAcessibilidade());
                    parametrosRegistraInconsistencia.put("atend_24_horas", prestadorTO
                            .getAtend_24_horas());
                    parametrosRegistraInconsistencia.put("detalhe_acessibilidade", prestadorTO
                            .getDetalhe_acessibilidade());
                    parametrosRegistraInconsistencia.put("regime_atendimento", prestadorTO
                            .getRegime_atendimento());

                    // Example: no box checked and a blank comment leave this false, so the "mark
                    // at least one" alert appears and nothing is sent.
                    boolean itemInconsistenciaMarcado = false;
                    for(ItensInconsistencia itemInconsistencia : ItensInconsistencia.values())
                    {
                        CheckBox checkBox = (CheckBox) mainView.findViewById(itemInconsistencia.resField);
                        // The OR keeps the flag true once any box is checked, while each box still
                        // gets its own "1" or "0" entry in the map.
                        itemInconsistenciaMarcado = itemInconsistenciaMarcado || checkBox.isChecked();
                        parametrosRegistraInconsistencia.put(itemInconsistencia.param, checkBox.isChecked() ? "1"
                                : "0");
                    }

                    // A nonblank comment counts like a checked box; a blank comment adds no
                    // observacao key.
                    if (campoComentario.getText() != null && StringHelper.isNotBlank(campoComentario.getText()
                            .toString()))
                    {
                        parametrosRegistraInconsistencia.put("observacao", campoComentario
                                .getText().toString());
                        itemInconsistenciaMarcado = true;
                    }

                    // The checks run in order: something marked, then terms accepted, then
                    // connectivity; the first that fails stops the send.
                    if (!itemInconsistenciaMarcado)
                    {
                        AlertAndroid.showConfirmDialogPadrao(getContext(), R.string.marque_pelo_menos_um);
                    }
                    else if (customizacaoCliente.isMostrarCheckboxTermosUsoGeral() && !checkBoxTermosUso.isChecked())
                    {
                        AlertAndroid
                                .showConfirmDialogPadrao(getContext(),
                                        "Para continuar você deve concordar com os Termos de Uso");
                    }
                    else
                    {
                        // When offline no task is started.
                        if (FragmentExtended.isOnlineWithPopup(getActivity(), getFragmentManager()))
                        {
                            // Each send creates a new task and replaces the field, so onDestroy
                            // cancels the most recent one.
                            processo = new Processo(parametrosRegistraInconsistencia);
                            AsynctaskHelper.executeAsyncTask(processo, new Void[0]);
                        }
                    }

                }
            });


            // When terms are not required, both the terms button and its checkbox are hidden.
            if (!customizacaoCliente.isMostrarCheckboxTermosUsoGeral())
            {
                mainView.findViewById(R.id.buttonTermosUso).setVisibility(View.GONE);
                checkBoxTermosUso.setVisibility(View.GONE);
            }

            // Labels are applied even when the views are hidden.
            checkBoxTermosUso.setText(customizacaoCliente.getLabelCheckboxTermosUsoGeral());
            ((Button) mainView.findViewById(R.id.buttonTermosUso)).setText(customizacaoCliente
                    .getTxtBotaoTermoUsoInconsistencia());
            ((Button) mainView.findViewById(R.id.buttonTermosUso)).setOnClickListener(v ->{
                // Opens the terms of use page in a separate screen.
                InconsistenciaWebViewActivity.open(getContext());
            });
            
            OperadoraDAO operadoraDAO = new OperadoraDAO(getContext());
            // Read here so the operator's e-mail addresses are ready by the time a send succeeds.
            operadoraTO = operadoraDAO.find().getOperadoraTO();

            return mainView;
        }

        @Override
        public void onResume()
        {
            super.onResume();
        }

        /**
         * Shows a progress dialog, POSTs the prepared map off the UI thread, then on the UI thread
         * either shows a server-failure dialog or sends the e-mail and navigates back.
         */
        class Processo extends AsyncTask<Void, String, Boolean>
        {

            private ProgressDialog progress;

            private AlertDialog.Builder builder;

            private final Map<String, String> params;

            /**
             * The server's response body, reused unchanged as the e-mail text.
             */
            private String corpoEmail;

            private UsuarioTO usuarioTO;

            public Processo(Map<String, String> params)
            {
                this.params = params;
            }

            @Override
            protected void onPreExecute()
            {
                progress = new ProgressDialog(getActivity());
                progress.setMessage(getResources().getString(R.string.carregando_));
                progress.show();
                builder = new AlertDialog.Builder(getActivity());
            }

            @Override
            protected Boolean doInBackground(Void... voids)
            {
                try
                {
                    String urlNotificaInconsistencia = customizacaoCliente.getUrlBaseServicos()
                            + "notifica_inconsistencia.php";

                    RequestHelper rh = new RequestHelper(getActivity());
                    // The map from the click handler goes out as the POST body; the returned text
                    // is kept for the e-mail.
                    corpoEmail = rh.post(TAG, urlNotificaInconsistencia, params);

                }
                catch(Exception e)
                {
                    // Any failure is logged and reported as false; no message is kept.
                    LogHelper.log(e);
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                // Once the task is cancelled, for example by onDestroy, nothing is shown or
                // navigated.
                if(!isCancelled())
                {
                    progress.dismiss();

                    if(!result)
                    {
                        // On failure the form stays open, so the user can send again.
                        builder.setMessage(R.string.falha_acesso_servidor);
                        builder.setPositiveButton(R.string.ok, null);
                        builder.create().show();
                    }
                    else
                    {
                        // The e-mail is sent before navigating up, while the fragment is still
                        // attached.
                        senderEmail();

                        navController.navigateUp();
                    }
                }
            }

            private void senderEmail()
            {
                // The subject is a format string filled with the app name.
                String subject = getString(R.string.informar_erro_subject, getString(R.string.app_name));

                String toOps;
                // email_inconsistencias may hold several addresses separated by ";", e.g.
                // "a@x;b@x" gives two recipients; when blank, the operator's general address is
                // the only recipient.
                if (StringHelper.isNotBlank(operadoraTO.getEmail_inconsistencias()))
                {
                    toOps = operadoraTO.getEmail_inconsistencias();
                    String[] toList = toOps.split(";");

                    sendEmailOnly(toList, subject, corpoEmail);
                }
                else
                    sendEmailOnly(new String[]{operadoraTO.getEmail()}, subject, corpoEmail);
            }
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
            if(processo != null)
            {
                // Cancelling with interrupt allowed stops a pending POST; the progress dialog is
                // closed here because onPostExecute will not show results for a cancelled task.
                processo.cancel(true);
                processo.progress.dismiss();
            }
        }
    }
}
