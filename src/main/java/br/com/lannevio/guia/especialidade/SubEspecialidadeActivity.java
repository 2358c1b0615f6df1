/*
 * Shows the sub-specialties of a chosen specialty, fetched from a web service, and hands the
 * user's pick back to the previous navigation destination. The activity hosts a list fragment and
 * passes its intent extras to it as arguments. When the device is online, the fragment gets the
 * device location first if the region criterion asks for it, requesting permission if needed, and
 * then starts a background task. The task builds the query, calls the service and drops repeated
 * legacy codes. On success it sets the adapter and rebuilds the menu so a search filter appears.
 * Tapping a row writes the choice into the previous back-stack entry's saved state and navigates
 * up.
 */
package br.com.lannevio.guia.especialidade;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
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
import br.com.lannevio.to.EspecialidadeTO;
import br.com.lannevio.to.SubEspecialidadeTO;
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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubEspecialidadeActivity extends ContainerFragActivity {

    @Override
    public Fragment getFragment() {
        // The fragment reads the search criteria, the specialty and the operator id from these
        // extras by key in onCreateView.
        Fragment fragment = new EspecialidadeFrag();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    public static class EspecialidadeFrag extends ListFragment {

        /**
         * Set only after a successful load; onCreateOptionsMenu checks it so the search box, whose
         * filter casts the list adapter, appears only once an adapter exists.
         */
        private boolean loaded = false;

        private static final int REQ_PERMISSION_LOCATION = 200;

        private AnalyticsHelper analyticsHelper;
        /**
         * Kept in a field because onRequestPermissionsResult reuses it after a permission prompt
         * and onDestroy cancels it.
         */
        private OnLocationFinish locationFinish;
        private CriterioPesquisaTO criterioPesquisaTO;
        private EspecialidadeTO especialidadeTO;
        private String idOperadora;

        private CustomizacaoCliente customizacaoCliente;
        private NavController navController;
        /**
         * Kept so onDestroy can cancel a fetch still running.
         */
        private Processo processo;
        private View view;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            customizacaoCliente = new CustomizacaoCliente(getActivity());
            analyticsHelper = new AnalyticsHelper(getActivity());
            analyticsHelper.trackScreen(R.string.subespecialidades);
            // Looked up from the activity's layoutFrag container; onListItemClick uses it to
            // return the result.
            navController = Navigation.findNavController(getActivity(), R.id.layoutFrag);
            actionBar();
            criterioPesquisaTO = (CriterioPesquisaTO) getArguments().getSerializable("criterioPesquisaTO");
            especialidadeTO = (EspecialidadeTO) getArguments().getSerializable("paramEspecialidadeTO");
            idOperadora = getArguments().getString("OperadoraGuiaTO.PARAM");
            view = super.onCreateView(inflater, container, savedInstanceState);
            if (view != null) view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bg_dark));
            if(FragmentExtended.isOnline(getActivity())) {
                // Only the "near me" region option needs a device location; every other option
                // starts the fetch at once with no location.
                if (criterioPesquisaTO.getItemRegiao() == RegiaoActivity.ItemRegiao.PROXIMO) {
                    locationFinish = new OnLocationFinish() {
                        @Override
                        public void OnLocationFinished(Location location) {
                            processo = new Processo();
                            AsynctaskHelper.executeAsyncTask(processo, location);
                        }

                        @Override
                        public void OnLocationNotAvailable() {
                            // The location screen is replaced with a not-available message;
                            // commitAllowingStateLoss keeps a late callback from throwing once the
                            // fragment state has been saved.
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.layoutFrag, NoLocationFrag.getNotAvailableFrag());
                            fragmentTransaction.commitAllowingStateLoss();
                        }

                        @Override
                        public void OnLocationNotFound() {
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.layoutFrag, NoLocationFrag.getNotFoundFrag());
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    };
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                        LocationHelper locationHelper = new LocationHelper();
                        locationHelper.getCurrentLocationNew(getActivity(), locationFinish);
                    } else {
                        // The lookup continues in onRequestPermissionsResult; a denial there shows
                        // the not-available screen.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQ_PERMISSION_LOCATION);
                    }
                } else {
                    processo = new Processo();
                    // The null is cast to Location so it is passed on as the task's location
                    // argument.
                    AsynctaskHelper.executeAsyncTask(processo, (Location)null);
                }
            } else {
                // When offline, the dialog closes the screen and no fetch is started.
                AlertAndroid.showConfirmDialogAndFinish(getActivity(), R.string.informacao, R.string.a_sua_conexao_de_internet_indisponivel);
            }
            // Needed for onCreateOptionsMenu to be called at all; before loading it adds nothing.
            setHasOptionsMenu(true);
            return view;
        }

        private void actionBar() {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setCustomView(R.layout.ly_dash_actionbar);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(customizacaoCliente.getTituloSubespecialidade());
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow);
                actionBar.show();
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // The up arrow pops the back stack without setting any result for the previous
                    // screen.
                    Navigation.findNavController(view).popBackStack();
                    return true;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Cancelling here works with the isCancelled and getActivity checks in onPostExecute,
            // so a finished fetch does not touch a destroyed fragment.
            if (processo != null) processo.cancel(true);

            if (locationFinish != null) locationFinish.setCancelled(true);
        }

        /**
         * Returns true when the list was fetched and parsed, and false on any exception, which is
         * logged.
         */
        class Processo extends AsyncTask<Location, String, Boolean> {
            private ArrayList<SubEspecialidadeTO> itens;
            private AlertDialog.Builder builder;

            @Override
            protected void onPreExecute() {
                // The builder is created here on the UI thread and used only in onPostExecute to
                // show the error dialog.
                builder = new AlertDialog.Builder(getActivity());
            }

            @Override
            protected Boolean doInBackground(Location... params) {
                try {
                    itens = new ArrayList<SubEspecialidadeTO>();

                    // A placeholder "all" entry with no legacy code always sits at index 0;
                    // onListItemClick treats position 0 as this entry, and a list of size 1 means
                    // the service returned nothing.
                    SubEspecialidadeTO to = new SubEspecialidadeTO();
                    to.setDescricao(getResources().getString(R.string.todos));
                    itens.add(to);

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("id_operadoras", idOperadora);
                    // The criteria parameters are added after id_operadoras and can override it,
                    // while espec is put afterwards so it always wins.
                    map.putAll(criterioPesquisaTO.getParametersMap(getActivity(), params[0]));
                    map.put("espec", ((EspecialidadeTO) especialidadeTO).getCodigo_CBO());
                    UsuarioTO usuarioTO = new UsuarioDAO(getActivity()).findUsuario();
                    // The company is sent only when a stored user exists and has a non-blank
                    // company.
                    if (usuarioTO != null && StringHelper.isNotBlank(usuarioTO.getEmpresa())) {
                        map.put("empresa", usuarioTO.getEmpresa());
                    }
                    String urlServico = customizacaoCliente.getUrlBaseServicos()
                            + "sub_especialidades.php";
                    String json = new RequestHelper(getActivity()).get(
                            "ProcessoSubespecialidades", urlServico, map);
                    JSONObject jsonObject = new JSONObject(json);
                    // A missing sub_especialidade key throws, which ends in the false result.
                    JSONArray jsonArray = jsonObject.getJSONArray("sub_especialidade");
                    // Duplicates are dropped by legacy code: HashSet.add returns false for a
                    // repeat, so for codes A, B, A only the first A and B are kept, in service
                    // order; entries with a null code also collapse to the first one.
                    Set<String> codigosLegado = new HashSet<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject item = jsonArray.getJSONObject(i);
                        SubEspecialidadeTO subEspecialidadeTO = new SubEspecialidadeTO();
                        JSONUtils.parseJsonObjectToObject(item, subEspecialidadeTO);
                        if (codigosLegado.add(subEspecialidadeTO.getCod_legado())) {
                            itens.add(subEspecialidadeTO);
                        }
                    }
                } catch(Exception e) {
                    LogHelper.log(e);
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Nothing is shown if the task was cancelled or the fragment is no longer
                // attached.
                if (isCancelled() || getActivity() == null) return;
                if (!result) {
                    builder.setMessage(R.string.erro_na_busca);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.create().show();
                } else if (itens.size() == 1) {
                    AlertAndroid.showConfirmDialogAndFinish(getActivity(), R.string.informacao, R.string.prestador_nao_encontrado_no_plano);
                } else {
                    SubEspecialidadeAdapter adapter = new SubEspecialidadeAdapter(getActivity(), itens);
                    setListAdapter(adapter);
                    loaded = true;
                    // Rebuilding the menu calls onCreateOptionsMenu again, now with loaded true,
                    // which adds the search box.
                    getActivity().invalidateOptionsMenu();
                }
            }
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            SubEspecialidadeTO item = (SubEspecialidadeTO) getListAdapter().getItem(position);
            // A row without a legacy code is returned as the sub-specialty only when it is at
            // position 0; the specialty is always returned, so the previous screen always gets it
            // back.
            if(item.getCod_legado() != null || position == 0) {
                navController.getPreviousBackStackEntry().getSavedStateHandle().set("paramSubespecialidadeTO", item);
            }
            navController.getPreviousBackStackEntry().getSavedStateHandle().set("paramEspecialidadeTO", especialidadeTO);
            navController.navigateUp();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            if (loaded) {
                // The search menu and its filter listener are set up only after a successful load.
                inflater.inflate(R.menu.menu_search2, menu);
                SearchManager searchManager = (SearchManager) getActivity().
                        getSystemService(Context.SEARCH_SERVICE);

                SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
                searchView.setSearchableInfo(searchManager.getSearchableInfo(
                        getActivity().getComponentName()));
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        return true;
                    }

                    // Each keystroke filters the adapter; the adapter's match decides which rows
                    // remain.
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((Filterable) getListAdapter()).getFilter().filter(newText);
                        return true;
                    }
                });
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // A granted permission resumes the location lookup with the same callback; a denial or
            // an empty result array shows the not-available screen.
            if (requestCode == REQ_PERMISSION_LOCATION && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LocationHelper locationHelper = new LocationHelper();
                locationHelper.getCurrentLocationNew(getActivity(), locationFinish);
            } else if (requestCode == REQ_PERMISSION_LOCATION) {
                locationFinish.OnLocationNotAvailable();
            }
        }
    }

    @Override
    public String getActivityTitle() {
        // Uses the same customised title as the fragment's action bar.
        return new CustomizacaoCliente(this).getTituloSubespecialidade();
    }
}
