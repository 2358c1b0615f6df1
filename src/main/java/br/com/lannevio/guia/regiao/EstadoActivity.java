/*
 * Shows a list of states loaded from a web service and lets the user pick one to continue to the
 * city step of a guide search. The activity supplies only a title and the fragment, and passes its
 * intent extras on as the fragment's arguments. EstadoFrag starts the Processo task when its view
 * is created. The task fetches and parses the states off the UI thread, then installs an
 * EstadoAdapter and enables the search menu. Choosing a state navigates to the city destination
 * with the operator, plan and state in a bundle. Values written back into this destination's saved
 * state are relayed to the previous back stack entry until the longitude arrives, which also
 * closes this screen.
 */
package br.com.lannevio.guia.regiao;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.EstadoTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.AlertAndroid;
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

public class EstadoActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        return getResources().getString(R.string.estado);
    }

    @Override
    public Fragment getFragment() {
        // Intent extras become the fragment arguments, and onCreateView calls
        // getArguments().getString without a null check, so the activity must be started with
        // extras that hold the operator and plan ids.
        Fragment fragment = new EstadoFrag();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    public static class EstadoFrag extends ListFragment {

        /**
         * Found through the activity's layoutFrag host and used both for forward navigation and to
         * reach the current and previous back stack entries.
         */
        private NavController navController;
        private View view;
        /**
         * Set when a state is chosen and read later by the bairroLon observer, which hands them to
         * the previous entry.
         */
        private String idEstado;
        private String nmEstado;
        private String idPlano;
        private String idOperadora;
        /**
         * Stays false until the state list has loaded, and onCreateOptionsMenu inflates the search
         * menu only when it is true.
         */
        private boolean loaded = false;
        private CustomizacaoCliente customizacaoCliente;
        /**
         * Kept so onDestroy can cancel the load.
         */
        private Processo processo;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            this.customizacaoCliente = new CustomizacaoCliente(getActivity());
            new AnalyticsHelper(getActivity()).trackScreen(R.string.estado);

            // These keys match the ones selecionaEstado writes into the next destination's bundle,
            // so both ids travel unchanged along the flow.
            idOperadora = getArguments().getString("OperadoraGuiaTO.PARAM");
            idPlano = getArguments().getString("idPlano");
            View v = super.onCreateView(inflater, container, savedInstanceState);
            if (v != null) {
                v.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bg_dark));
            }

            // The NavHost in layoutFrag must already exist, and forResultNavigation below depends
            // on this controller.
            navController = Navigation.findNavController(getActivity(), R.id.layoutFrag);

            actionBar();

            // Loads only when online; otherwise the fetch is skipped and a message about the
            // unavailable connection is shown instead.
            if (FragmentExtended.isOnline(getActivity())) {
                processo = new Processo();
                AsynctaskHelper.executeAsyncTask(processo);
            } else {
                AlertAndroid.showConfirmDialogAndFinish(getActivity(), R.string.informacao, R.string.a_sua_conexao_de_internet_indisponivel);
            }

            setHasOptionsMenu(true);

            // Observers are registered each time the view is created and are bound to the view
            // lifecycle, so they are removed along with the view.
            forResultNavigation();
            setHasOptionsMenu(true);

            return v;
        }

        /**
         * Switches the action bar to a plain title with an up arrow; the custom view is set but
         * stays hidden because custom display is disabled.
         */
        private void actionBar() {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar
                        .setCustomView(R.layout.ly_dash_actionbar);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(getResources().getString(
                        R.string.estado));
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow);
                actionBar.show();
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                // The up arrow pops the navigation back stack instead of finishing the activity.
                case android.R.id.home:
                    navController.popBackStack();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Cancelling makes onPostExecute skip its UI work, because it checks isCancelled.
            if (processo != null) {
                processo.cancel(true);
            }

        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // Taps are ignored when the online check fails.
            if (FragmentExtended.isOnlineWithPopup(getActivity(), getFragmentManager())) {
                EstadoTO estado =
                        (EstadoTO) l.getAdapter().getItem(position);
                selecionaEstado(estado, false);
            }
        }

        /**
         * With finalizar true, only the UF and name are recorded and no navigation happens; the
         * task uses this when the list has exactly one state.
         */
        private void selecionaEstado(EstadoTO estado, boolean finalizar) {
            idEstado = estado.getUf();
            nmEstado = estado.getNome();
            Bundle bundle = new Bundle();
            // Example: picking a state whose UF is "SP" sends idEstado "SP", that state's name,
            // and the same plan and operator ids this fragment received.
            bundle.putSerializable("idEstado", idEstado);
            bundle.putSerializable("nmEstado", nmEstado);
            bundle.putSerializable("idPlano", idPlano);
            bundle.putSerializable("OperadoraGuiaTO.PARAM", idOperadora);

            if (!finalizar) {
                navController.navigate(R.id.action_estado_guia_fragment_to_cidade_guia_fragment, bundle);
            }
        }

        /**
         * Relays values written into this destination's saved state to the destination below it.
         * Each key defaults to an empty string and empty values are ignored, so the first emission
         * of each observer does nothing.
         */
        private void forResultNavigation() {
            navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("idCidade", "").observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    if (s != "") {
                        navController.getPreviousBackStackEntry().getSavedStateHandle().set("idCidade", s);
                    }
                }
            });

            navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("nmCidade", "").observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    if (s != "") {
                        navController.getPreviousBackStackEntry().getSavedStateHandle().set("nmCidade", s);
                    }
                }
            });
            navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("nmBairro", "").observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    if (s != "") {
                        navController.getPreviousBackStackEntry().getSavedStateHandle().set("nmBairro", s);
                    }
                }
            });
            navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("idBairro", "").observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    if (s != "") {
                        navController.getPreviousBackStackEntry().getSavedStateHandle().set("idBairro", s);
                    }
                }
            });
            navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("bairroLat", "").observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    if (s != "") {
                        navController.getPreviousBackStackEntry().getSavedStateHandle().set("bairroLat", s);
                    }
                }
            });
            // bairroLon is the only key that also passes the stored state and then navigates up,
            // so it acts as the completion signal; if no state was chosen yet, idEstado and
            // nmEstado are passed as null.
            navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("bairroLon", "").observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    if (!"".equals(s)) {
                        navController.getPreviousBackStackEntry().getSavedStateHandle().set("idEstado", idEstado);
                        navController.getPreviousBackStackEntry().getSavedStateHandle().set("nmEstado", nmEstado);
                        navController.getPreviousBackStackEntry().getSavedStateHandle().set("bairroLon", s);
                        navController.navigateUp();
                    }
                }
            });
        }

        /**
         * A successful result from a started activity finishes the host activity with RESULT_OK
         * and an empty intent; other result codes are ignored.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);

            // On first creation loaded is false, so no menu appears; the invalidateOptionsMenu
            // call after loading runs this method again, and then the search item is added.
            if (loaded) {
                // Inflate the menu items
                inflater.inflate(R.menu.menu_search2, menu);

                // Associate searchable configuration with the SearchView
                SearchManager searchManager =
                        (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
                SearchView searchView =
                        (SearchView) menu.findItem(R.id.search).getActionView();
                searchView.setSearchableInfo(
                        searchManager.getSearchableInfo(getActivity().getComponentName()));

                // Each keystroke filters the list adapter; by the time loaded is true the adapter
                // is an EstadoAdapter, which this cast to Filterable relies on.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((Filterable) getListAdapter()).getFilter().filter(newText);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submitting adds nothing because filtering already happened while typing,
                        // and returning true consumes the event.
                        return true;
                    }
                });

            }
        }

        /*
       ASYNC TASK
        */
        class Processo extends AsyncTask<Void, String, Boolean> {

            /**
             * Filled on the background thread and read only in onPostExecute, after doInBackground
             * has finished.
             */
            private final ArrayList<EstadoTO> itens = new ArrayList<EstadoTO>();
            private AlertDialog.Builder builder;

            @Override
            protected void onPreExecute() {
                // Created on the UI thread before the background work starts, for use in the error
                // dialog.
                builder = new AlertDialog.Builder(getActivity());
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Map<String, String> parametros = new HashMap<String, String>();
                    String urlRequisicao;
                    JSONObject rootJason;
                    JSONArray jsonArray;
                    // Operator and plan are always sent; empresa is sent only when a stored user
                    // has a non-blank company.
                    parametros.put("id_operadora", idOperadora);
                    parametros.put("id_plano", idPlano);

                    UsuarioTO usuarioTO = new UsuarioDAO(getActivity()).findUsuario();
                    if (usuarioTO != null && StringHelper.isNotBlank(usuarioTO.getEmpresa())) {
                        parametros.put("empresa", usuarioTO.getEmpresa());
                    }

                    // The endpoint path is appended to the client-specific base URL.
                    urlRequisicao = customizacaoCliente.getUrlBaseServicos() + "estados.php";

                    String jsonStr = new RequestHelper(getActivity())
                            .get("ProcessoEstado", urlRequisicao, parametros, idOperadora);
                    // The response must be a JSON object with an "estados" array; each element is
                    // mapped field by field into a new EstadoTO.
                    rootJason = new JSONObject(jsonStr);
                    jsonArray = rootJason.getJSONArray("estados");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        EstadoTO item = new EstadoTO();
                        JSONUtils.parseJsonObjectToObject(object, item);
                        itens.add(item);
                    }

                } catch (Exception e) {
                    // Any network, parse or mapping failure is logged and reported as false, and
                    // the error branch in onPostExecute then ignores any items parsed before it.
                    LogHelper.log(e);
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {

                // Skips all UI work when the task was cancelled or the fragment is no longer
                // attached.
                if (!isCancelled() && getActivity() != null) {
                    if (!success) {
                        builder.setMessage(R.string.erro_na_busca);
                        builder.setPositiveButton(R.string.ok, null);
                        builder.create().show();
                    } else {
                        EstadoAdapter adapter = new EstadoAdapter
                                (getActivity(), itens);
                        setListAdapter(adapter);
                        loaded = true;
                        getActivity().invalidateOptionsMenu();
                        // With a single state, that state is recorded automatically without
                        // navigating, and the list still shows it.
                        if (itens.size() == 1) {
                            selecionaEstado(itens.get(0), true);
                        }
                    }
                }
            }
        }
    }
}
