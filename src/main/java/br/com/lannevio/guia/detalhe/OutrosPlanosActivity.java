/*
 * Shows the other plans linked to a provider in a list. The activity hosts OutrosPlanosFrag and
 * forwards its intent extras to it as fragment arguments. When the fragment builds its view, it
 * reads the provider and operator id from those arguments. If the device is online it starts
 * Processo on the thread pool; otherwise it shows an alert whose button navigates up. Processo
 * queries outros_planos.php in the background and maps each JSON entry to a PlanoTO, then on the
 * main thread shows an error, an empty-result alert, or a PlanoAdapter whose clicks open
 * SubplanoActivity. Destroying the fragment cancels the task and closes any open alert.
 */
package br.com.lannevio.guia.detalhe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import br.com.lannevio.guia.plano.PlanoAdapter;
import br.com.lannevio.guia.subplano.SubplanoActivity;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.PlanoTO;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutrosPlanosActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        // The fragment also puts this customized title on the action bar, so both places show the
        // same text.
        CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(this);
        return customizacaoCliente.getTituloOutrosPlanos();
    }

    @Override
    public Fragment getFragment() {
        Fragment fragment = new OutrosPlanosFrag();
        // The fragment reads "prestadorTO" and "OperadoraGuiaTO.PARAM" from these arguments, and
        // it calls getArguments() without a null check, so the launching intent must carry extras.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    public static class OutrosPlanosFrag extends ListFragment {

        /**
         * Kept so onDestroy can cancel the background load; it stays null when the screen opened
         * offline.
         */
        private Processo processo;
        private String idOperadora;
        private PrestadorTO prestadorTO;

        private NavController navController;
        private CustomizacaoCliente customizacaoCliente;

        /**
         * Holds the last offline or empty-result alert so onDestroy can dismiss it if it is still
         * showing.
         */
        private AlertDialog alerta;

        public OutrosPlanosFrag() {
            prestadorTO = null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Must be assigned before actionBar(), which reads the title from it, and before
            // Processo runs, which reads the base service URL from it.
            customizacaoCliente = new CustomizacaoCliente(getActivity());
            new AnalyticsHelper(getActivity()).trackScreen(R.string.outros_planos);
            // Taken from the activity's layoutFrag host; both alert buttons and the home item rely
            // on it.
            navController = Navigation.findNavController(getActivity(), R.id.layoutFrag);
            actionBar();

            prestadorTO = (PrestadorTO) getArguments().getSerializable("prestadorTO");
            idOperadora = getArguments().getString("OperadoraGuiaTO.PARAM");

            // ListFragment builds the default list view here, and the background color is then
            // applied to that view.
            View view = super.onCreateView(inflater, container, savedInstanceState);

            view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bg_dark));

            if (FragmentExtended.isOnline(getActivity())) {
                processo = new Processo(getActivity());
                // THREAD_POOL_EXECUTOR runs this task in parallel instead of queuing it behind
                // other AsyncTasks on the default serial executor.
                processo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                alertIsError();
            }

            setHasOptionsMenu(true);

            return view;
        }

        private void actionBar() {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            final ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setCustomView(R.layout.ly_dash_actionbar);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(customizacaoCliente.getTituloOutrosPlanos());
                actionBar.setSubtitle("");
                // The custom dashboard view is set but kept hidden, so only the plain title and
                // the up arrow appear.
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow);

                actionBar.show();
            }
        }

        private void alertIsError() {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(R.string.informacao);
            builder.setMessage(R.string.a_sua_conexao_de_internet_indisponivel);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Leaves the screen, because nothing can be loaded without a connection.
                    navController.navigateUp();
                }
            });
            alerta = builder.create();
            alerta.show();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == android.R.id.home) {
                // Home pops the navigation back stack instead of finishing the activity.
                navController.popBackStack();

                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Done in onStart because the ListView exists only after onCreateView; a transparent
            // selector removes the row highlight.
            getListView().setSelector(android.R.color.transparent);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // cancel(true) interrupts the worker, and onPostExecute does not run after
            // cancellation, so no dialog or adapter is touched once the fragment is destroyed.
            if (processo != null)
                processo.cancel(true);

            if (alerta != null && alerta.isShowing())
                alerta.dismiss();

        }

        /**
         * Non-static inner class, so it reads the fragment's idOperadora, prestadorTO,
         * customizacaoCliente, navController and alerta directly.
         */
        class Processo extends AsyncTask<Void, String, Boolean> {

            private final Context context;

            /**
             * Filled only in doInBackground and read in onPostExecute, which runs after
             * doInBackground returns.
             */
            private final ArrayList<PlanoTO> itens = new ArrayList<>();

            private AlertDialog.Builder builder;

            String msg;

            public Processo(Context contexto) {
                this.context = contexto;
            }

            @Override
            protected void onPreExecute() {
                // Created on the main thread before the work starts, so onPostExecute only has to
                // configure and show it on failure.
                builder = new AlertDialog.Builder(context);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    Map<String, String> params = new HashMap<>();
                    // The operator id and the plan id are each sent under two parameter names; the
                    // address sequence is added only when it is not blank.
                    params.put("id_operadoras", idOperadora);
                    params.put("ope", idOperadora);
                    params.put("cpf_cnpj", prestadorTO.getCpf_cnpj());
                    params.put("id_plano", prestadorTO.getId_plano());
                    params.put("plan", prestadorTO.getId_plano());
                    if (StringHelper.isNotBlank(prestadorTO.getSequencial_endereco())) {
                        params.put("&seq_end", prestadorTO.getSequencial_endereco());
                    }

                    UsuarioDAO usuarioDAO = new UsuarioDAO(getActivity());
                    UsuarioTO usuario = usuarioDAO.findUsuario();

                    // The stored user's company is sent only when a user exists and the company is
                    // not blank.
                    if (usuario != null && StringHelper.isNotBlank(usuario.getEmpresa())) {
                        String empresa = usuario.getEmpresa();
                        params.put("empresa", empresa);
                    }

                    String urlWebService = customizacaoCliente.getUrlBaseServicos() + "outros_planos.php";

                    RequestHelper requestHelper = new RequestHelper(getActivity());
                    String reponse = requestHelper.get("ProcessoOutrosPlanos", urlWebService, params);

                    // The response must be an object with an outros_planos array; invalid JSON or
                    // a missing key throws and ends in the catch below with false.
                    JSONObject json = new JSONObject(reponse);
                    JSONArray jsonArray = json.getJSONArray("outros_planos");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jSONObject = jsonArray.getJSONObject(i);
                        PlanoTO itemTO = new PlanoTO();
                        JSONUtils.parseJsonObjectToObject(jSONObject, itemTO);
                        // When descricao_simples is present, it replaces whatever description the
                        // generic field mapping set.
                        if (jSONObject.has("descricao_simples")) {
                            itemTO.setDescricao(jSONObject.getString("descricao_simples"));
                        }
                        // Entries with no id get "-1", so every PlanoTO in the list carries a
                        // non-null id.
                        if (itemTO.getId() == null) {
                            itemTO.setId("-1");
                        }

                        itens.add(itemTO);
                    }
                    return true;
                } catch (Exception e) {
                    LogHelper.log(e);
                    msg = e.getMessage();

                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {

                // There are three outcomes: an error dialog that leaves the user on this screen,
                // an empty-result alert that navigates up, or the filled list.
                if (!success) {
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setMessage(R.string.erro_na_busca);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.create().show();
                } else if (itens.isEmpty()) {
                    alertIsEmpty();
                } else {
                    PlanoAdapter.OnClickPlanoListener listener = new PlanoAdapter.OnClickPlanoListener() {
                        @Override
                        public void onClickPlano(PlanoTO itemTO) {
                            Intent subplanoActivity = new Intent(getContext(), SubplanoActivity.class);
                            // The whole PlanoTO is passed under the "idPlano" key.
                            subplanoActivity.putExtra("idPlano", itemTO);
                            startActivity(subplanoActivity);
                        }
                    };
                    PlanoAdapter adapter = new PlanoAdapter(getActivity(), itens, listener);
                    adapter.setShowButton(true);

                    setListAdapter(adapter);
                }
            }

            private void alertIsEmpty() {
                // The alert is stored in the fragment's alerta, replacing any earlier one, so
                // onDestroy can dismiss it.
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle(R.string.informacao);
                builder.setMessage(R.string.nao_existe_informacao);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        navController.navigateUp();
                    }
                });
                alerta = builder.create();
                alerta.show();
            }
        }
    }
}
