/*
 * Shows the other specialties of one provider, loaded from a remote service. The container
 * activity creates the list fragment and passes it the launching intent's extras. In onCreateView
 * the fragment reads the provider and operator id from those extras and, if the device is online,
 * starts Processo on the thread pool. Processo builds the request parameters, turns each entry of
 * "outras_especialidades" into a transfer object, and on the main thread shows an error dialog,
 * shows an empty-result dialog that navigates up, or binds the adapter. When the fragment is
 * destroyed it cancels the task and dismisses any dialog held in alerta.
 */
package br.com.lannevio.guia.detalhe.outrasespecialidades;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.OutrasEspecialidadesTO;
import br.com.lannevio.to.PrestadorTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.JSONUtils;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.bradebex.cassi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutrasEspecialidadesActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        return new CustomizacaoCliente(this)
                .getLabelOutrasEspecialidade();
    }

    @Override
    public Fragment getFragment() {

        final Fragment f = new OutrasEspecialidadesFrag();

        // The fragment reads "prestadorTO" and "OperadoraGuiaTO.PARAM" from these arguments in
        // onCreateView.
        f.setArguments(getIntent().getExtras());

        return f;
    }

    public static class OutrasEspecialidadesFrag extends ListFragment {

        private PrestadorTO prestadorTO = null;
        /**
         * Kept so onDestroy can cancel it; it stays null when the device was offline.
         */
        private Processo processo;
        private NavController navController;
        private String idOperadora;
        /**
         * Holds the last dialog from alertIsEmpty or alertIsError so onDestroy can dismiss it; the
         * failure dialog built in onPostExecute is not stored here.
         */
        private AlertDialog alerta;
        /**
         * Set in onCreateView before actionBar() and before the task starts, since both read it.
         */
        private CustomizacaoCliente customizacaoCliente;

        /**
         * Reads the fragment's prestadorTO, idOperadora and customizacaoCliente, so it must run
         * only after onCreateView has set them. It returns false on any exception, with msg
         * holding that exception's message.
         */
        class Processo extends AsyncTask<Void, String, Boolean> {

            private final Context context;
            private final List<OutrasEspecialidadesTO> itens = new ArrayList<>();
            private AlertDialog.Builder builder;
            String msg;

            public Processo(Context context) {
                this.context = context;
            }

            @Override
            protected void onPreExecute() {
                // Created on the main thread before the background work; used only when loading
                // fails.
                builder = new AlertDialog.Builder(context);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {

                    final Map<String, String> map = new HashMap<String, String>();
                    // The operator and plan ids are each sent under two parameter names.
                    map.put("id_operadoras", idOperadora);
                    map.put("ope", idOperadora);
                    map.put("cpf_cnpj", prestadorTO.getCpf_cnpj());
                    map.put("plan", prestadorTO.getId_plano());
                    map.put("id_plano", prestadorTO.getId_plano());
                    // Type and address sequence are sent only when not blank, so empty values are
                    // left out of the request.
                    if (StringHelper.isNotBlank(prestadorTO.getId_tipo_prestador()))
                        map.put("tip", prestadorTO.getId_tipo_prestador());
                    if (StringHelper.isNotBlank(prestadorTO.getSequencial_endereco()))
                        map.put("seq", prestadorTO.getSequencial_endereco());


                    UsuarioDAO usuarioDAO = new UsuarioDAO(getActivity());

                    // The company comes from the locally stored user; if there is no user or the
                    // company is blank, the parameter is left out.
                    final UsuarioTO usuarioTO = usuarioDAO.findUsuario();
                    if(usuarioTO != null && StringHelper.isNotBlank(usuarioTO.getEmpresa())){
                        map.put("empresa", usuarioTO.getEmpresa());
                    }

                    final String urlservico = customizacaoCliente.getUrlBaseServicos() + "outras_especialidades_cpf.php";

                    String response = new RequestHelper(getActivity()).get("ProcessoOutrasEspec", urlservico, map);

                    final JSONObject responseObject = new JSONObject(response);

                    // getJSONArray throws if the key is missing or is not an array, which the
                    // catch below treats as a failure.
                    final JSONArray outrasEspecialidades = responseObject.getJSONArray("outras_especialidades");

                    for (int i = 0; i < outrasEspecialidades.length(); i++) {
                        final JSONObject res = outrasEspecialidades.getJSONObject(i);
                        final OutrasEspecialidadesTO item = new OutrasEspecialidadesTO();
                        // Fields are copied by JSONUtils, and items are kept in response order.
                        JSONUtils.parseJsonObjectToObject(res, item);
                        this.itens.add(item);
                    }

                } catch (final Exception e) {

                    // Any network, parse or lookup error ends here; getMessage may be null, and
                    // then the dialog body is empty.
                    LogHelper.log(e);
                    msg = e.getMessage();

                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(final Boolean sucesso) {
                // There are three outcomes: failure shows msg, success with an empty array calls
                // alertIsEmpty, and anything else binds the list. For example,
                // {"outras_especialidades":[]} counts as success but leads to the empty dialog.
                if (!sucesso) {
                    this.builder.setMessage(msg);
                    this.builder.setIcon(android.R.drawable.ic_dialog_alert);
                    this.builder.setTitle(getResources().getString(R.string.erro_na_busca));
                    this.builder.setPositiveButton(R.string.ok, null);
                    this.builder.create().show();
                } else {
                    if (itens.isEmpty()) {
                        alertIsEmpty();
                    } else {
                        final OutrasEspecialidadesAdapter adapter = new OutrasEspecialidadesAdapter(getActivity(), this.itens);
                        setListAdapter(adapter);
                    }
                }
            }

            /**
             * With nothing to list, the OK button leaves the screen through navigateUp.
             */
            private void alertIsEmpty() {

                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

                builder.setTitle(R.string.informacao);

                builder.setMessage(R.string.nao_existe_informacao);

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        navController.navigateUp();
                    }
                });

                alerta = builder.create();

                alerta.show();

            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            customizacaoCliente = new CustomizacaoCliente(getActivity());

            AnalyticsHelper analyticsHelper = new AnalyticsHelper(getActivity());

            analyticsHelper.trackScreen(R.string.outras_especialidades);

            // Looked up from the activity's layoutFrag host; the dialogs and the home button use
            // it.
            navController = Navigation.findNavController(getActivity(), R.id.layoutFrag);

            actionBar();

            // Both arguments must be read before the task is executed, because doInBackground uses
            // them.
            this.prestadorTO = (PrestadorTO) this.getArguments().getSerializable("prestadorTO");

            this.idOperadora = getArguments().getString("OperadoraGuiaTO.PARAM");

            // ListFragment supplies the default list view, which is then given the dark
            // background.
            final View view = super.onCreateView(inflater, container, savedInstanceState);

            view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bg_dark));

            // When offline no task is created, so processo stays null and onDestroy skips the
            // cancel.
            if (FragmentExtended.isOnline(getActivity())) {

                this.processo = new Processo(getActivity());
                this.processo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                alertIsError();
            }

            // Needed so onOptionsItemSelected receives the home button.
            setHasOptionsMenu(true);

            return view;
        }

        private void actionBar() {

            // The host must be an AppCompatActivity, otherwise this cast throws.
            AppCompatActivity appCompatActivity = ((AppCompatActivity) getActivity());

            ActionBar actionBar = appCompatActivity.getSupportActionBar();

            if (actionBar != null) {

                actionBar.setCustomView(R.layout.ly_dash_actionbar);

                actionBar.setDisplayShowTitleEnabled(true);

                actionBar.setTitle(customizacaoCliente.getLabelOutrasEspecialidade());

                actionBar.setSubtitle("");

                actionBar.setDisplayShowCustomEnabled(false);

                actionBar.setDisplayHomeAsUpEnabled(true);

                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow);

                actionBar.show();
            }

        }

        private void alertIsError(){

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

            builder.setTitle(R.string.informacao);

            builder.setMessage(R.string.a_sua_conexao_de_internet_indisponivel);

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    navController.navigateUp();
                }
            });

            alerta = builder.create();

            alerta.show();

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {

            // The home arrow pops the back stack, while the dialogs use navigateUp.
            if(item.getItemId() == android.R.id.home) {
                navController.popBackStack();
                return true;
            }

            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Makes tapped rows show no highlight; the list view exists only after the view is
            // created, which is why this is done here.
            getListView().setSelector(android.R.color.transparent);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // cancel(true) may interrupt the background thread, and AsyncTask then calls
            // onCancelled instead of onPostExecute, so no dialog or adapter is applied afterward.
            if (this.processo != null)
                this.processo.cancel(true);

            // Dismissing the dialog here keeps its window from outliving the fragment.
            if (alerta != null && alerta.isShowing())
                alerta.dismiss();
        }
    }
}
