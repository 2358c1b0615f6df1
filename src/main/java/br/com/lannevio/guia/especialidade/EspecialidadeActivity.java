/*
 * Shows specialties for a search and returns the one picked to the previous screen. The activity
 * hosts EspecialidadeFrag and hands it its intent extras. The fragment checks connectivity, gets
 * the device location first when the region is PROXIMO (asking for permission if needed), then
 * runs Processo, which queries especialidades.php and fills the list. A tap either opens the
 * subspecialty screen or writes the choice into the previous back stack entry's SavedStateHandle
 * and navigates up, and results from the subspecialty screen are forwarded the same way. The
 * search menu appears only after loaded is set by a successful load.
 */
package br.com.lannevio.guia.especialidade;

import android.app.Activity;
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
import android.widget.Filter;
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
import androidx.lifecycle.Observer;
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

public class EspecialidadeActivity extends ContainerFragActivity {

    @Override
    public Fragment getFragment() {
        // The intent extras become the fragment arguments, which is where onCreateView reads
        // criterioPesquisaTO and OperadoraGuiaTO.PARAM.
        Fragment result = new EspecialidadeFrag();

        result.setArguments(getIntent().getExtras());

        return result;
    }

    @Override
    public String getActivityTitle() {
        CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(this);

        // Same customized text that the fragment's actionBar() puts in the action bar.
        return customizacaoCliente.getTituloEspecialidade();
    }

    /**
     * The fragment keeps the running task and the location callback in fields so onDestroy can
     * stop both, and uses loaded to decide whether the search menu is built.
     */
    public static class EspecialidadeFrag extends ListFragment {
        private static final int REQ_PERMISSION_LOCATION = 100;
        private Processo processo;
        private AnalyticsHelper analyticsHelper;
        private CriterioPesquisaTO criterioPesquisaTO;
        private OnLocationFinish locationFinish;
        /**
         * Set only in onPostExecute after a result with real rows; until then onCreateOptionsMenu
         * inflates nothing.
         */
        private boolean loaded = false;
        private String idOperadora;
        private CustomizacaoCliente customizacaoCliente;
        private View view;
        private NavController navController;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            customizacaoCliente = new CustomizacaoCliente(getActivity());
            // Controller of the host in layoutFrag, used both to open the subspecialty screen and
            // to hand results back through back stack entries.
            navController = Navigation.findNavController(getActivity(), R.id.layoutFrag);
            actionBar();

            analyticsHelper = new AnalyticsHelper( getActivity());
            analyticsHelper.trackScreen(R.string.especialidades);

            criterioPesquisaTO = (CriterioPesquisaTO) getArguments().getSerializable(
                    "criterioPesquisaTO");
            // The operator id is sent as id_operadoras in the request and passed on to the
            // subspecialty screen.
            idOperadora = getArguments().getString("OperadoraGuiaTO.PARAM");

            // ListFragment's default list view; the null check guards the background color.
            view = super.onCreateView(inflater, container, savedInstanceState);

            if(view != null){
                view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bg_dark));
            }


            // When offline, a dialog finishes the activity and no task starts, so the list stays
            // empty.
            if (FragmentExtended.isOnline(getActivity())) {
                // Only the PROXIMO region needs the device position; any other region runs the
                // query at once with a null location.
                if (RegiaoActivity.ItemRegiao.PROXIMO.equals(criterioPesquisaTO.getItemRegiao())) {
                    locationFinish = new OnLocationFinish() {
                        // Once a position is found, the query runs with it as params[0].
                        public void OnLocationFinished(Location location) {
                            processo = new Processo();
                            AsynctaskHelper.executeAsyncTask(processo, new Location[]{location});
                        }

                        @Override
                        public void OnLocationNotFound() {
                            // commitAllowingStateLoss lets the swap happen even when the callback
                            // arrives after state was saved, where a plain commit would throw.
                            FragmentTransaction trans = getFragmentManager()
                                    .beginTransaction();

                            trans.replace(R.id.layoutFrag, NoLocationFrag.getNotFoundFrag());
                            trans.commitAllowingStateLoss();
                        }

                        @Override
                        public void OnLocationNotAvailable() {
                            FragmentTransaction trans = getFragmentManager()
                                    .beginTransaction();

                            trans.replace(R.id.layoutFrag, NoLocationFrag.getNotAvailableFrag());
                            trans.commitAllowingStateLoss();
                        }
                    };

                    int permissionLocation = ContextCompat.checkSelfPermission(getContext(),
                            android.Manifest.permission.ACCESS_FINE_LOCATION);

                    // Without the permission, the search resumes from onRequestPermissionsResult.
                    // A denial shows the not-available screen.
                    if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                        LocationHelper locationHelper = new LocationHelper();
                        locationHelper.getCurrentLocationNew(getActivity(), locationFinish);
                    } else {
                        String[] permissions = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION};
                        requestPermissions(permissions, REQ_PERMISSION_LOCATION);
                    }
                } else {
                    processo = new Processo();
                    // A one-element array holding null keeps params[0] valid in doInBackground, so
                    // getParametersMap receives null.
                    AsynctaskHelper.executeAsyncTask(processo, new Location[]{null});
                }
            } else {
                AlertAndroid.showConfirmDialogAndFinish(getActivity(), R.string.informacao, R.string.a_sua_conexao_de_internet_indisponivel);
            }

            setHasOptionsMenu(true);

            forResultNavigation();

            return view;
        }

        /**
         * Shows the customized title with an up arrow; the custom view is set but kept hidden.
         */
        private void actionBar() {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setCustomView(R.layout.ly_dash_actionbar);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(customizacaoCliente.getTituloEspecialidade());
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow);
                actionBar.show();
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean result;

            switch (item.getItemId()) {
                // The up arrow pops this screen off the navigation back stack instead of finishing
                // the activity.
                case android.R.id.home:
                    NavController controller = Navigation.findNavController(view);
                    controller.popBackStack();
                    result = true;
                    break;

                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }

            return result;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Cancelling the task makes onPostExecute return early, and the location callback is
            // marked cancelled too, for a position that may arrive after the fragment is gone.
            if (processo != null) {
                processo.cancel(true);
            }

            if (locationFinish != null) {
                locationFinish.setCancelled(true);
            }
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {

            EspecialidadeTO item = (EspecialidadeTO) getListAdapter().getItem(position);

            // More than one subspecialty opens the sub screen with the same criteria, the operator
            // id and the tapped item; otherwise the specialty is returned at once. Example: a
            // count of 3 opens the screen, while 1 or 0 returns the specialty with no
            // subspecialty.
            if (item.getSubspecAsInt() > 1) {
                Bundle bundle = new Bundle();

                bundle.putSerializable("criterioPesquisaTO", this.criterioPesquisaTO);
                bundle.putSerializable("paramEspecialidadeTO", item);
                bundle.putSerializable("OperadoraGuiaTO.PARAM", this.idOperadora);

                navController.navigate(R.id.action_especialidade_guia_fragment_to_sub_especialidade_guia_fragment, bundle);
            } else {
                retornaSelecionado(item, null);
            }

        }

        /**
         * Writes the choice into the previous back stack entry under nmEspecialidade,
         * idEspecialidade and paramSubespecialidadeTO, then navigates up so that screen can read
         * them. A null subspecialty is stored as well, replacing any earlier value under that key.
         */
        protected void retornaSelecionado(EspecialidadeTO especialidadeTO,
                                          SubEspecialidadeTO subEspecialidadeTO) {

            String idEspecialidade = especialidadeTO.getCodigo_CBO();

            navController.getPreviousBackStackEntry().getSavedStateHandle().set("nmEspecialidade",
                    especialidadeTO.getDescricao());
            navController.getPreviousBackStackEntry().getSavedStateHandle().set("idEspecialidade",
                    idEspecialidade);
            navController.getPreviousBackStackEntry().getSavedStateHandle().set("paramSubespecialidadeTO",
                    subEspecialidadeTO);

            navController.navigateUp();
        }

        /**
         * Listens on this entry's SavedStateHandle, where the subspecialty screen leaves its
         * result. Both LiveData start at null, and null values are skipped. A specialty only
         * forwards its name and code to the previous entry, while a subspecialty is forwarded and
         * this screen is left with navigateUp. The observers are bound to the view lifecycle.
         */
        private void forResultNavigation () {
            navController.getCurrentBackStackEntry().getSavedStateHandle().<EspecialidadeTO>getLiveData("paramEspecialidadeTO", null).observe(getViewLifecycleOwner(), new Observer<EspecialidadeTO>() {
                @Override
                public void onChanged(EspecialidadeTO especialidadeTO) {
                    if (especialidadeTO != null) {
                        String idEspecialidade = especialidadeTO.getCodigo_CBO();

                        navController.getPreviousBackStackEntry().getSavedStateHandle().set("nmEspecialidade",
                                especialidadeTO.getDescricao());
                        navController.getPreviousBackStackEntry().getSavedStateHandle().set("idEspecialidade",
                                idEspecialidade);
                    }
                }
            });

            navController.getCurrentBackStackEntry().getSavedStateHandle().<SubEspecialidadeTO>getLiveData("paramSubespecialidadeTO", null).observe(getViewLifecycleOwner(), new Observer<SubEspecialidadeTO>() {
                @Override
                public void onChanged(SubEspecialidadeTO subEspecialidadeTO) {
                    if (subEspecialidadeTO != null) {
                        navController.getPreviousBackStackEntry().getSavedStateHandle().set("paramSubespecialidadeTO",
                                subEspecialidadeTO);

                        navController.navigateUp();
                    }
                }
            });
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
            super.onCreateOptionsMenu(menu, menuInflater);

            // Before the data arrives the menu stays empty; onPostExecute sets loaded and
            // invalidates the menu, which calls this method again to add the search field.
            if (loaded) {
                menuInflater.inflate(R.menu.menu_search2, menu);

                // Setting the search functionality
                SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
                MenuItem searchMenuItem = menu.findItem(R.id.search);
                SearchView searchView = (SearchView) searchMenuItem.getActionView();

                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submitting is consumed and does nothing more, since each keystroke has
                        // already filtered the list in onQueryTextChange.
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // The adapter's filter narrows the list as the user types, matching
                        // against each item's description.
                        Filterable adapter = (Filterable) getListAdapter();

                        Filter filter = adapter.getFilter();

                        filter.filter(newText);

                        return true;
                    }
                });
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The result extras carry the specialty and possibly a subspecialty, which go back
            // through retornaSelecionado just like a direct pick.
            if (resultCode == Activity.RESULT_OK) {
                EspecialidadeTO especialidadeTO = (EspecialidadeTO) data.getSerializableExtra(
                        "paramEspecialidadeTO");
                SubEspecialidadeTO subEspecialidadeTO = (SubEspecialidadeTO) data.getSerializableExtra(
                        "paramSubespecialidadeTO");

                retornaSelecionado(especialidadeTO, subEspecialidadeTO);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                               int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            // The search resumes with the same locationFinish built in onCreateView. An empty
            // grantResults, as when the request is interrupted, counts as a denial.
            if (requestCode == REQ_PERMISSION_LOCATION) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
                    LocationHelper locationHelper = new LocationHelper();
                    locationHelper.getCurrentLocationNew(getActivity(), locationFinish);
                } else {
                    locationFinish.OnLocationNotAvailable();
                }
            }
        }

        /**
         * Loads the list in the background: the input is the optional location and the output is
         * whether the request and parsing succeeded. itens is filled off the UI thread and read in
         * onPostExecute.
         */
        class Processo extends AsyncTask<Location, String, Boolean> {
            private AlertDialog.Builder builder;
            private ArrayList<EspecialidadeTO> itens;

            @Override
            protected void onPreExecute() {
                // The builder is created on the UI thread before the work starts, to be used for
                // the error dialog.
                builder = new AlertDialog.Builder(getActivity());
            }

            protected Boolean doInBackground(Location... params) {

                try {
                    itens = new ArrayList<EspecialidadeTO>();

                    EspecialidadeTO todos = new EspecialidadeTO();
                    todos.setDescricao(getResources().getString(R.string.todos));
                    itens.add(todos);

                    Map<String, String> map = new HashMap<String, String>();

                    map.put("id_operadoras", idOperadora);
                    // The request carries the operator id and the search criteria, which depend on
                    // the location; empresa is added only when the stored user has a non-blank
                    // company.
                    map.putAll(criterioPesquisaTO.getParametersMap(getActivity(), params[0]));

                    UsuarioDAO usuarioDAO = new UsuarioDAO(getActivity());
                    UsuarioTO usuarioTO = usuarioDAO.findUsuario();

                    if( usuarioTO != null && StringHelper.isNotBlank(usuarioTO.getEmpresa())){
                        map.put("empresa", usuarioTO.getEmpresa());
                    }

                    String url = customizacaoCliente.getUrlBaseServicos() + "especialidades.php";

                    RequestHelper requestHelper = new RequestHelper(getActivity());

                    // A GET with the map as parameters; the reply must be a JSON object with an
                    // especialidade array, or the parsing throws.
                    String resposta = requestHelper.get("ProcessoEspecialidades", url, map);

                    JSONObject root = new JSONObject(resposta);

                    JSONArray rows = root.getJSONArray("especialidade");

                    Set<String> cods = new HashSet<String>();

                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);

                        EspecialidadeTO to = new EspecialidadeTO();

                        JSONUtils.parseJsonObjectToObject(row, to);

                        if (cods.add(to.getCodigo_CBO())) {
                            itens.add(to);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, whether network or JSON, is logged and reported as false, which
                    // shows the error dialog.
                    LogHelper.log(e);

                    return false;
                }

                return true;
            }

            protected void onPostExecute(Boolean sucesso) {
                // No UI work is done after cancellation or once the fragment has lost its
                // activity.
                if (isCancelled() || getActivity() == null) {
                    return;
                }
                else if (!sucesso) {
                    builder.setMessage(R.string.erro_na_busca);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.create().show();
                } else if (itens.size() == 1) {
                    AlertAndroid.showConfirmDialogAndFinish(getActivity(), R.string.informacao,
                            R.string.prestador_nao_encontrado_no_plano);
                } else {
                    setListAdapter(new EspecialidadeAdapter(getActivity(), itens));
                    loaded = true;
                    // Together with loaded, this rebuilds the menu so the search field appears.
                    getActivity().invalidateOptionsMenu();
                }
            }

        }
    }
}
