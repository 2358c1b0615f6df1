package br.com.lannevio.guia.tipoprestador;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.guia.regiao.NoLocationFrag;
import br.com.lannevio.guia.regiao.RegiaoActivity;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.CriterioPesquisaTO;
import br.com.lannevio.to.TipoPrestadorTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.JSONUtils;
import br.com.lannevio.util.LocationHelper;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.OnLocationFinish;
import br.com.lannevio.util.RequestHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.bradebex.cassi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TipoPrestadorActivity extends ContainerFragActivity {
    @Override
    public String getActivityTitle() {
        return new CustomizacaoCliente(this).getTituloTipoPrestador();
    }

    @Override
    public Fragment getFragment() {
        TipoPrestadorFrag fragment = new TipoPrestadorFrag();
        fragment.setArguments(getIntent().getExtras());
        // The fragment's arguments are the launching intent's extras, so criterioPesquisaTO and
        // OperadoraGuiaTO.PARAM must be present there.
        return fragment;
    }

    public static class TipoPrestadorFrag extends ListFragment {

        /**
         * Request code matched in onRequestPermissionsResult to resume the location lookup.
         */
        private static final int REQ_PERMISSION_LOCATION = 200;
        private String idOperadora;
        private CriterioPesquisaTO criterioPesquisaTO;
        private OnLocationFinish locationFinish;
        private AnalyticsHelper analyticsHelper;
        private View view;
        /**
         * Set only after a list with real entries is shown; until then onCreateOptionsMenu adds no
         * search item, so the filter is never applied to a missing adapter.
         */
        private boolean loaded = false;
        private Processo processo = null;
        private CustomizacaoCliente customizacaoCliente;
        private NavController navController;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            customizacaoCliente = new CustomizacaoCliente(getActivity());
            // Resolved from the activity's nav host with id layoutFrag; onListItemClick uses it to
            // write into the previous entry and navigate up.
            navController = Navigation.findNavController(getActivity(), R.id.layoutFrag);
            actionBar();
            analyticsHelper = new AnalyticsHelper(getActivity());
            analyticsHelper.trackScreen(R.string.tipo_de_prestador);
            criterioPesquisaTO = (CriterioPesquisaTO) getArguments().getSerializable("criterioPesquisaTO");
            idOperadora = getArguments().getString("OperadoraGuiaTO.PARAM");

            // ListFragment builds the default list view; its background is recoloured, and the
            // same view later serves to find the NavController for the up button.
            view = super.onCreateView(inflater, container, savedInstanceState);
            if (view != null)
                view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bg_dark));
            // Offline, no lookup is started and the user gets a connection-unavailable dialog
            // through AlertAndroid.
            if (FragmentExtended.isOnline(getActivity())) {
                // Only a "near me" region needs the device location; every other region runs the
                // lookup at once with a null location.
                if (criterioPesquisaTO.getItemRegiao() == RegiaoActivity.ItemRegiao.PROXIMO) {
                    locationFinish = new OnLocationFinish() {
                        @Override
                        public void OnLocationNotFound() {
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.layoutFrag, NoLocationFrag.getNotFoundFrag());
                            fragmentTransaction.commitAllowingStateLoss();
                        }

                        @Override
                        public void OnLocationNotAvailable() {
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.layoutFrag, NoLocationFrag.getNotAvailableFrag());
                            fragmentTransaction.commitAllowingStateLoss();
                        }

                        @Override
                        public void OnLocationFinished(Location location) {
                            // The located position becomes the Location argument read as values[0]
                            // in doInBackground.
                            processo = new Processo();
                            AsynctaskHelper.executeAsyncTask(processo, location);
                        }

                    };
                    // With permission already granted the location is fetched now; otherwise the
                    // answer arrives in onRequestPermissionsResult, which continues with the same
                    // locationFinish callback.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        new LocationHelper().getCurrentLocationNew(getActivity(), locationFinish);
                    } else
                        this.requestPermissions(
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQ_PERMISSION_LOCATION);
                } else {
                    processo = new Processo();
                    AsynctaskHelper.executeAsyncTask(processo, (Location) null);
                }
            } else
                AlertAndroid.showConfirmDialogAndFinish(getActivity(), R.string.informacao,
                        R.string.a_sua_conexao_de_internet_indisponivel);
            setHasOptionsMenu(true);
            return view;
        }

        private void actionBar() {
            // Configures the support action bar with the customized title and an arrow up
            // indicator, with the ly_dash_actionbar custom view set but switched off.
            ActionBar mSupportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (mSupportActionBar != null) {
                mSupportActionBar.setCustomView(R.layout.ly_dash_actionbar);
                mSupportActionBar.setDisplayShowTitleEnabled(true);
                mSupportActionBar.setTitle(customizacaoCliente.getTituloTipoPrestador());
                mSupportActionBar.setDisplayShowCustomEnabled(false);
                mSupportActionBar.setDisplayHomeAsUpEnabled(true);
                mSupportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow);
                mSupportActionBar.show();
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == android.R.id.home) {
                // The up button pops back without writing anything to the previous entry, unlike
                // onListItemClick.
                Navigation.findNavController(view).popBackStack();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The task and the location callback are both cancelled here, since either may still
            // complete after the fragment is gone.
            if (processo != null)
                processo.cancel(true);
            if (locationFinish != null)
                locationFinish.setCancelled(true);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            Intent intent = new Intent();
            TipoPrestadorTO prestadorTO = (TipoPrestadorTO) getListAdapter().getItem(position);
            String idTipoPrestador = prestadorTO.getClasse();
            if (idTipoPrestador == null)
                analyticsHelper.trackButton("TODOS", AnalyticsHelper.CategoriaTracker.TIPO_PRESTADOR);
            else
                analyticsHelper.trackButton("Específico", AnalyticsHelper.CategoriaTracker.TIPO_PRESTADOR);
            // Results travel back through the previous back-stack entry's SavedStateHandle under
            // nmTipoPrestador and idTipoPrestador; both are set before navigateUp pops this
            // destination.
            navController.getPreviousBackStackEntry().getSavedStateHandle().set("nmTipoPrestador", prestadorTO.getDescricao());
            navController.getPreviousBackStackEntry().getSavedStateHandle().set("idTipoPrestador", idTipoPrestador);
            navController.navigateUp();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            // Gated on loaded so the search item appears only once Processo has set a
            // TipoPrestadorAdapter, which the listener below casts to Filterable.
            if (loaded) {
                inflater.inflate(R.menu.menu_search2, menu);
                SearchManager searchManager = (SearchManager) getActivity()
                        .getSystemService(Context.SEARCH_SERVICE);
                SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity()
                        .getComponentName()));
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return true;
                    }

                    // Each keystroke re-filters the current list adapter with the typed text.
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((Filterable) getListAdapter()).getFilter().filter(newText);
                        return true;
                    }
                });
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode,
                String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == REQ_PERMISSION_LOCATION) {
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial and routes to the not-available screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new LocationHelper().getCurrentLocationNew(getActivity(), locationFinish);
                } else {
                    locationFinish.OnLocationNotAvailable();
                }
            }
        }

        /**
         * Fetches the provider types for the given location, which is null when not needed, and
         * then on the main thread shows them, an error dialog or a not-found dialog.
         */
        class Processo extends AsyncTask<Location, String, Boolean> {
            private ArrayList<TipoPrestadorTO> itens;
            /**
             * Built in onPreExecute, on the main thread while the activity is attached, and used
             * only for the error dialog.
             */
            private AlertDialog.Builder builder;
            /**
             * Holds the last exception's message; the error dialog shows a fixed string instead.
             */
            String msg;

            @Override
            protected void onPreExecute() {
                builder = new AlertDialog.Builder(getActivity());
            }

            @Override
            protected Boolean doInBackground(Location... values) {
                try {
                    itens = new ArrayList<TipoPrestadorTO>();
                    // A catch-all entry with only a description always comes first, so a reply
                    // with no types still leaves one item, which onPostExecute treats as none
                    // found.
                    TipoPrestadorTO prestadorTO = new TipoPrestadorTO();
                    prestadorTO.setDescricao(getResources().getString(R.string.todos));
                    itens.add(prestadorTO);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("id_operadoras", idOperadora);
                    // Operator id plus the criteria's own parameters, built with values[0], which
                    // is null unless the region is PROXIMO.
                    params.putAll(criterioPesquisaTO.getParametersMap(getActivity(), values[0]));

                    UsuarioDAO dao = new UsuarioDAO(getActivity());
                    UsuarioTO usuarioTO = dao.findUsuario();
                    // The empresa parameter is added only for a stored user with a non-blank
                    // company.
                    if (usuarioTO != null) {
                        if (StringHelper.isNotBlank(usuarioTO.getEmpresa())) {
                            params.put("empresa", usuarioTO.getEmpresa());
                        }
                    }

                    String url = customizacaoCliente.getUrlBaseServicos()
                            + "tipo_prestador.php";
                    String jsonString = new RequestHelper(getActivity()).get("ProcessoLeadTipoPrestador", url,
                            params);

                    // The reply must be a JSON object with a tipo_prestador array; each element is
                    // copied by JSONUtils into a new TipoPrestadorTO and appended after the
                    // catch-all entry.
                    JSONObject jObject = new JSONObject(jsonString);
                    JSONArray jsonArray = jObject.getJSONArray("tipo_prestador");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        TipoPrestadorTO tipo = new TipoPrestadorTO();
                        JSONUtils.parseJsonObjectToObject(jsonObject, tipo);
                        itens.add(tipo);
                    }
                } catch (Exception e) {
                    // Any failure, whether network, parsing or a missing key, ends the task with
                    // false after logging.
                    LogHelper.log(e);
                    msg = e.getMessage();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Skips all UI work if the task was cancelled or the fragment has lost its
                // activity.
                if (!isCancelled() && getActivity() != null) {
                    if (!result) {
                        builder.setMessage(R.string.erro_na_busca);
                        builder.setPositiveButton(R.string.ok, null);
                        builder.create().show();
                    } else {
                        // Size 1 means only the catch-all entry: an empty tipo_prestador array
                        // gives 1 item and the not-found dialog, while two types give 3 items and
                        // the list.
                        if (itens.size() == 1) {
                            AlertAndroid.showConfirmDialogAndFinish(getActivity(), R.string.informacao,
                                    R.string.prestador_nao_encontrado_no_plano);
                        } else {
                            setListAdapter(new TipoPrestadorAdapter(getActivity(), itens));
                            loaded = true;
                            // Setting loaded before invalidating the menu makes
                            // onCreateOptionsMenu add the search item this time.
                            getActivity().invalidateOptionsMenu();
                        }
                    }
                }
            }
        }

    }
}
