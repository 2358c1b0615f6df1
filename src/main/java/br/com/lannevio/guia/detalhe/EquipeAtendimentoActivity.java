/*
 * Shows the care team of one provider as a two-line list inside a container activity. The activity
 * supplies the title from the client customisation and wraps EquipeAtendimentoFrag, passing its
 * intent extras as the fragment arguments. The fragment reads the provider and operator ID from
 * those arguments. When online it runs Processo, which fetches the team in the background and then
 * fills the list adapter or shows an error or empty-result dialog. Offline it shows a dialog whose
 * button navigates back, and onDestroy cancels Processo and closes its progress dialog.
 */
package br.com.lannevio.guia.detalhe;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.CorpoClinicoTO;
import br.com.lannevio.to.PrestadorTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.AsynctaskHelper;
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

public class EquipeAtendimentoActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        return new CustomizacaoCliente(this).getLabelEquipeAtendimento();
    }

    @Override
    public Fragment getFragment() {
        Fragment fragment = new EquipeAtendimentoFrag();
        // Extras are handed over unchanged, so the launching intent must carry prestadorTO and
        // OperadoraGuiaTO.PARAM for the fragment to find them.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    public static class EquipeAtendimentoFrag extends ListFragment {

        /**
         * Holds the last dialog built by alertIsError or alertIsEmpty; both write this one field.
         */
        private AlertDialog alerta;

        private String idOperadora;
        private CustomizacaoCliente customizacaoCliente;

        private PrestadorTO prestadorTO = null;
        private NavController navController;
        /**
         * Kept so onDestroy can cancel a running load; it stays null when the device was offline.
         */
        private Processo processo;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            customizacaoCliente = new CustomizacaoCliente(getActivity());

            AnalyticsHelper analyticsHelper = new AnalyticsHelper(getActivity());
            analyticsHelper.trackScreen(R.string.equipe_de_atendimento);

            navController = Navigation.findNavController(getActivity(), R.id.layoutFrag);

            // customizacaoCliente must be set before this call, because actionBar reads the title
            // label from it.
            actionBar();

            Bundle arguments = getArguments();
            if (arguments != null){
                prestadorTO = (PrestadorTO)arguments.getSerializable("prestadorTO");
                idOperadora = arguments.getString("OperadoraGuiaTO.PARAM");
            }

            View view = super.onCreateView(inflater, container,
                    savedInstanceState);
            // Loading starts only when FragmentExtended.isOnline reports a connection; otherwise
            // the user is sent back through the offline dialog.
            if(FragmentExtended.isOnline(getActivity())){
                processo = new Processo(getActivity());
                AsynctaskHelper.executeAsyncTask(processo);
            }else {
                alertIsError();
            }
            // Needed so onOptionsItemSelected receives the press on the home arrow.
            setHasOptionsMenu(true);
            return view;
        }

        private void actionBar(){
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                // Custom view display is switched off below, so the bar shows the standard title,
                // an empty subtitle that replaces any earlier one, and the arrow-shaped up
                // indicator.
                actionBar.setCustomView(R.layout.ly_dash_actionbar);
                actionBar.setDisplayShowTitleEnabled(true);

                actionBar.setTitle(customizacaoCliente.getLabelEquipeAtendimento());
                actionBar.setSubtitle("");

                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow);
                actionBar.show();
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                // The up arrow pops the navigation back stack rather than finishing the activity.
                case android.R.id.home:
                    navController.popBackStack();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        private void alertIsError() {
            AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());
            alert.setTitle(R.string.informacao);
            alert.setMessage(R.string.a_sua_conexao_de_internet_indisponivel);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    navController.navigateUp();
                }
            });
            alerta = alert.create();
            alerta.show();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // A white background and a transparent selector mean rows show no highlight when
            // pressed.
            int color = getResources().getColor(android.R.color.white);
            getListView().setBackgroundColor(color);
            getListView().setSelector(android.R.color.transparent);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // cancel(true) interrupts doInBackground if it is running and makes AsyncTask skip
            // onPostExecute, so the adapter and dialogs are not touched after destroy. The
            // progress dialog is dismissed here because onPostExecute will no longer do it.
            if (processo != null) {
                processo.cancel(true);
                if (processo.progress != null && processo.progress.isShowing())
                    processo.progress.dismiss();
            }
        }

        /**
         * Loads the team on a worker thread, while onPreExecute and onPostExecute run on the main
         * thread. A result of true means the response parsed, even when the team list is empty;
         * false means an exception ended the load.
         */
        class Processo extends AsyncTask<Void, String, Boolean> {
            private final Context context;
            /**
             * Filled only inside doInBackground and read in onPostExecute, after the background
             * work has finished.
             */
            private final ArrayList<Map<String, String>> itens = new ArrayList<>();
            private ProgressDialog progress;
            private AlertDialog.Builder builder;
            /**
             * Message of the exception that ended doInBackground, shown in the error dialog; it
             * can be null for exceptions without a message.
             */
            String msg;

            public Processo(Context context) {
                this.context = context;
            }

            @Override
            protected void onPreExecute() {
                progress = new ProgressDialog(context);
                progress.setMessage(getResources().getString(R.string.carregando_));
                progress.show();

                // Built up front and used only when the load fails.
                builder = new AlertDialog.Builder(context);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {

                    // The operator ID is sent under both id_operadoras and ope. seq_end and
                    // empresa are added only when non-blank, and empresa only when a stored user
                    // exists.
                    Map<String, String> dados = new HashMap<String, String>();
                    dados.put("id_operadoras", idOperadora);
                    dados.put("ope", idOperadora);
                    dados.put("cpf_cnpj", prestadorTO.getCpf_cnpj());
                    if (StringHelper.isNotBlank(prestadorTO.getSequencial_endereco()))
                        dados.put("seq_end", prestadorTO.getSequencial_endereco());

                    UsuarioTO usuarioTO = new UsuarioDAO(getActivity()).findUsuario();
                    if (usuarioTO != null && StringHelper.isNotBlank(usuarioTO.getEmpresa()))
                        dados.put("empresa", usuarioTO.getEmpresa());

                    String url = customizacaoCliente.getUrlBaseServicos() + "corpo_clinico_cpf.php";

                    RequestHelper requestHelper = new RequestHelper(getActivity());
                    // Any failure in the request or in parsing the reply lands in the catch below
                    // and is reported as an error.
                    String response = requestHelper.get("ProcessoEquipeAtendimento",
                            url, dados);

                    JSONObject jsonObject = new JSONObject(response);

                    // The response must hold a corpo_clinico array; if the key is missing,
                    // getJSONArray throws and the load is reported as an error, not as empty.
                    JSONArray jsonArray = jsonObject.getJSONArray("corpo_clinico");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject arrayJSONObject = jsonArray.getJSONObject(i);

                        CorpoClinicoTO corpoClinicoTO = new CorpoClinicoTO();

                        JSONUtils.parseJsonObjectToObject(arrayJSONObject, corpoClinicoTO);

                        Map<String, String> hashPrincipal = new HashMap<String, String>();
                        // These two string keys are the same ones given to SimpleAdapter as its
                        // from array, mapping the name to textView1 and the description to
                        // textView2; changing one place requires changing the other.
                        hashPrincipal.put("2131362991", corpoClinicoTO.getNome_corpo_clinico());
                        hashPrincipal.put("2131362994", corpoClinicoTO.getDescricao());
                        itens.add(hashPrincipal);
                    }
                } catch (Exception e) {
                    LogHelper.log(e);
                    msg = e.getMessage();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean resultado) {
                // The progress dialog closes on both outcomes.
                progress.dismiss();
                if (!resultado) {
                    builder.setMessage(msg);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle(getResources().getString(R.string.erro_na_busca));
                    builder.setPositiveButton(R.string.ok, null);
                    builder.create().show();
                } else {
                    // A successful response with no entries shows an informational dialog that
                    // navigates back instead of an empty list.
                    if (itens.isEmpty()){
                        alertIsEmpty();
                    }else {
                        SimpleAdapter adapter = new SimpleAdapter(context,
                                itens, R.layout.ly_item_listagem_2_linhas_invertido,
                                new String[]{"2131362991", "2131362994"},
                                new int[]{R.id.textView1, R.id.textView2});

                        setListAdapter(adapter);
                    }
                }
            }

            private void alertIsEmpty() {
                // Stored in the fragment's alerta field, replacing any dialog already kept there.
                AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());
                alert.setTitle(R.string.informacao);
                alert.setMessage(R.string.nao_existe_informacao);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        navController.navigateUp();
                    }
                });
                alerta = alert.create();
                alerta.show();
            }

        }
    }
}
