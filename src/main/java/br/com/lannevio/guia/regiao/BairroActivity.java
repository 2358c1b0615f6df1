/*
 * Shows the neighbourhood list for a chosen state, city, plan and operator, and hands the picked
 * neighbourhood back to the previous navigation screen. The activity only supplies a title and a
 * BairroFrag that receives the intent extras as its arguments. The fragment reads those arguments
 * and starts a Processo task that fetches the list over HTTP. On success it installs a
 * BairroAdapter whose first row stands for all neighbourhoods. The search box appears only after
 * that load, and a click writes name, id and coordinates into the previous back stack entry, then
 * navigates up.
 */
package br.com.lannevio.guia.regiao;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.BairroTO;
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

/**
 * Container activity whose screen content comes entirely from BairroFrag.
 */
public class BairroActivity extends ContainerFragActivity {

    public BairroActivity() {
    }

    @Override
    public String getActivityTitle() {
        return getResources().getString(R.string.bairro);
    }

    @Override
    public Fragment getFragment() {
        Fragment fragment = new BairroFrag();
        // The intent extras become the fragment arguments, so the keys set by the caller are
        // exactly what onCreateView reads back.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }


    /**
     * List screen that loads neighbourhoods once per view creation and returns the chosen one
     * through the navigation back stack rather than through an activity result.
     */
    public static class BairroFrag extends ListFragment{

        private NavController navController;
        private View view;
        // Armazena a instancia da task. Pode ser usada depois para ser cancelada
        private Processo processo;

        // Armazena parametros vindo da tela anterior
        private String idEstado;
        private String idPlano;
        private String idCidade;
        private String idOperadora;
        private CustomizacaoCliente customizacaoCliente;

        private AnalyticsHelper analyticsHelper;

        /**
         * Becomes true only after a successful load; onCreateOptionsMenu adds the search box only
         * while it is true, so filtering never runs before an adapter is set.
         */
        private boolean loaded = false;

        public BairroFrag(){}

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            customizacaoCliente = new CustomizacaoCliente(getActivity());

            // Inicializa analytics
            analyticsHelper = new AnalyticsHelper(getActivity());
            analyticsHelper.trackScreen(R.string.bairro);

            // Recupera os parâmetros passados na chamada
            Bundle params = getArguments();
            // The arguments bundle must be present. These keys match the ones CidadeFrag puts when
            // it navigates here, including the operator under OperadoraGuiaTO.PARAM.
            idEstado  = params.getString("idEstado");
            idCidade  = params.getString("idCidade");
            idPlano   = params.getString("idPlano");
            idOperadora = params.getString("OperadoraGuiaTO.PARAM");

            // The ListFragment builds its default list view; only the background colour is changed
            // here.
            view = super.onCreateView(inflater, container, savedInstanceState);
            if ( view != null )
                view.setBackgroundColor( ContextCompat.getColor( getActivity(), R.color.bg_dark ) );

            // The controller of the nav host in the activity layout; both the up button and the
            // result hand-off in onListItemClick depend on it.
            navController = Navigation.findNavController( getActivity(), R.id.layoutFrag );

            actionBar();

            // Verifica se tem acesso a internet
            if ( FragmentExtended.isOnline( getActivity() ) ){
                // Dispara task para processar a listagem de Bairros
                processo = new Processo();
                // The task reference is kept so onDestroy can cancel it.
                AsynctaskHelper.executeAsyncTask( processo );

            }else{
                // Without a connection no task is started, processo stays null and the list is
                // never filled.
                AlertAndroid.showConfirmDialogAndFinish(getActivity(), R.string.informacao,
                        R.string.a_sua_conexao_de_internet_indisponivel);
            }

            // The menu is requested now but stays without the search item until the load sets
            // loaded and invalidates it.
            setHasOptionsMenu(true);

            return view;
        }

        private void actionBar(){
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null){
                actionBar.setCustomView(R.layout.ly_dash_actionbar);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle( getResources().getString(R.string.bairro) );
                actionBar.setDisplayShowCustomEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator( R.drawable.ic_arrow );
                actionBar.show();
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch ( item.getItemId() ) {
                case android.R.id.home:
                    // The up arrow pops this destination without writing any result, so the
                    // previous screen receives no neighbourhood.
                    navController.popBackStack();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Cancelling here pairs with the isCancelled check in onPostExecute, so a late result
            // does not build an adapter or dialog for a fragment that is gone.
            if ( processo != null )
                processo.cancel(true);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

            super.onCreateOptionsMenu(menu, inflater);

            // Before the first successful load the menu is left as the superclass built it.
            if ( loaded ){
                inflater.inflate(R.menu.menu_search2, menu);

                SearchManager searchManager = (SearchManager) getActivity().getSystemService( Context.SEARCH_SERVICE );
                MenuItem menuItem = menu.findItem(R.id.search);
                SearchView searchView = (SearchView) menuItem.getActionView();
                SearchableInfo searchableInfo = searchManager.getSearchableInfo( getActivity().getComponentName() );
                searchView.setSearchableInfo(searchableInfo);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    // Returning true consumes the submit, so the SearchView does not launch a
                    // search on its own; filtering already happened while typing.
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return true;
                    }

                    // Each text change re-filters the adapter, which must be Filterable; the
                    // per-row test is BairroAdapter.match.
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ( (Filterable)getListAdapter() ).getFilter().filter(newText);
                        return true;
                    }
                });
            }
        }


        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {

            BairroTO bairroTO = (BairroTO) getListAdapter().getItem(position);

            String idBairro = bairroTO.getBairro();
            if ( bairroTO.getBairro().equals( getResources().getString(R.string.todos) ) )
                idBairro = null;

            if ( idBairro == null ) {
                analyticsHelper.trackButton("TODOS", AnalyticsHelper.CategoriaTracker.BAIRRO);
            } else {
                analyticsHelper.trackButton("Específico", AnalyticsHelper.CategoriaTracker.BAIRRO);
            }

            // The four results go to the previous entry's SavedStateHandle with bairroLon last;
            // CidadeFrag forwards each key and treats bairroLon as its signal to navigate up as
            // well.
            navController.getPreviousBackStackEntry().getSavedStateHandle().set("nmBairro", bairroTO.getBairro());
            navController.getPreviousBackStackEntry().getSavedStateHandle().set("idBairro", idBairro);
            navController.getPreviousBackStackEntry().getSavedStateHandle().set("bairroLat", bairroTO.getLat());
            navController.getPreviousBackStackEntry().getSavedStateHandle().set("bairroLon", bairroTO.getLon());

            // Returns to the previous destination, where the values just set are observed.
            navController.navigateUp();
        }


        /**
         * Fetches the neighbourhood list off the main thread. itens is filled in doInBackground
         * and read only in onPostExecute, which AsyncTask runs on the main thread afterwards.
         */
        class Processo extends AsyncTask<Void, String, Boolean>{

            private final static String TAG = "ProcessoLoadBairros";
            private final ArrayList<BairroTO> itens = new ArrayList<BairroTO>();
            private AlertDialog.Builder builder;


            @Override
            protected void onPreExecute() {
                // Built on the main thread before the background work, ready for the failure
                // dialog.
                this.builder = new AlertDialog.Builder( getActivity() );
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try{

                    // TODOS
                    BairroTO b = new BairroTO();
                    b.setBairro( getResources().getString(R.string.todos) );
                    // The all row is added first, so it stays at position zero and is listed even
                    // when the server returns an empty array.
                    itens.add(b);

                    // IDs
                    Map<String, String> mapIDs = new HashMap<String, String>();
                    // Parameter names as this endpoint expects them; note id_operadoras here,
                    // while the city request sends id_operadora.
                    mapIDs.put("id_operadoras", idOperadora);
                    mapIDs.put("plan", idPlano);
                    mapIDs.put("id_cidades", idCidade);
                    mapIDs.put("id_estados", idEstado);

                    // Empresa do usuario
                    UsuarioDAO daoUsuario = new UsuarioDAO( getActivity());
                    UsuarioTO usuarioTO = daoUsuario.findUsuario();
                    // The company filter is sent only when a stored user exists and has a
                    // non-blank company.
                    if (usuarioTO != null && StringHelper.isNotBlank(usuarioTO.getEmpresa())) {
                        mapIDs.put("empresa", usuarioTO.getEmpresa());
                    }

                    String urlBairros = customizacaoCliente.getUrlBaseServicos() + "bairros.php";

                    RequestHelper requestHelper = new RequestHelper( getActivity() );
                    String resultJson = requestHelper.get( TAG, urlBairros, mapIDs);
                    JSONObject json = new JSONObject(resultJson);
                    // The response must be a JSON object holding a bairros array; a network error,
                    // bad JSON or missing key all end in the catch below.
                    JSONArray array = json.getJSONArray("bairros");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        BairroTO item = new BairroTO();
                        // JSONUtils copies the object's fields into the BairroTO; the adapter
                        // later reads its name through getBairro.
                        JSONUtils.parseJsonObjectToObject(obj, item);
                        itens.add(item);
                    }

                }catch (Exception e) {
                    LogHelper.log(e);
                    // Rows already added stay in itens but are never shown, because false makes
                    // onPostExecute show the error dialog instead of an adapter.
                    return false;
                }
                return true;
            }


            @Override
            protected void onPostExecute(Boolean result) {
                // Skips all UI work when onDestroy cancelled the task or the fragment is no longer
                // attached.
                if ( isCancelled() || getActivity() == null )
                    return;

                if ( ! result ){
                    builder.setMessage(R.string.falha_acesso_servidor);
                    // The OK button has an empty handler; it only closes the dialog, and the list
                    // stays empty.
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }
                    );
                    //show alert
                    builder.create().show();

                }else{
                    BairroAdapter adapter = new BairroAdapter( getActivity(), itens);
                    setListAdapter(adapter);
                    loaded = true;
                    // Invalidating makes onCreateOptionsMenu run again with loaded true, which
                    // adds the search item.
                    getActivity().invalidateOptionsMenu();
                }
            }
        }


    }
}
