/*
 * Lists the cities of a chosen state for a plan and operator, opens the neighbourhood list for the
 * picked city and relays its answer back. The activity supplies only a title and a CidadeFrag
 * built from the intent extras. The fragment loads the cities with a Processo task, shows them
 * through a CidadeAdapter and enables a search box once they are loaded. A click navigates to the
 * neighbourhood destination; values that destination writes into this entry's SavedStateHandle are
 * copied by observers to the previous entry, and on bairroLon the city is added and the screen
 * navigates up.
 */
package br.com.lannevio.guia.regiao;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.CidadeTO;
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
 * Container activity whose screen content comes entirely from CidadeFrag.
 */
public class CidadeActivity extends ContainerFragActivity {

    public CidadeActivity() {
    }

    @Override
    public String getActivityTitle() {
        return getResources().getString(R.string.cidade);
    }

    @Override
    public Fragment getFragment() {
        Fragment fragment = new CidadeFrag();
        // The intent extras become the fragment arguments, so the caller's keys are what
        // onCreateView reads.
        fragment.setArguments( getIntent().getExtras() );
        return fragment;
    }

    /**
     * City list screen that both starts the neighbourhood step and passes its result one step
     * further back.
     */
    public static class CidadeFrag extends ListFragment{

        private NavController navController;
        /**
         * Kept so onDestroy can cancel the task.
         */
        private Processo processo;

        private String idEstado;
        private String nmEstado;
        private String idPlano;
        private String idCidade;
        /**
         * idCidade and nmCidade are set on each list click and read later when the neighbourhood
         * result is forwarded, so they hold the last city clicked.
         */
        private String nmCidade;
        private String idOperadora;
        private CustomizacaoCliente customizacaoCliente;

        private View view;
        /**
         * Becomes true only after a successful load; it gates the search item in
         * onCreateOptionsMenu.
         */
        private boolean loaded = false;

        public CidadeFrag(){}

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            customizacaoCliente = new CustomizacaoCliente( getActivity() );

            AnalyticsHelper analyticsHelper = new AnalyticsHelper(getActivity());
            analyticsHelper.trackScreen(R.string.cidade);

            Bundle params = getArguments();
            // The arguments bundle must be present. idCidade is not read from it; it comes from
            // the clicked row instead.
            idEstado  = params.getString("idEstado");
            nmEstado  = params.getString("nmEstado");
            idPlano = params.getString("idPlano");
            idOperadora = params.getString("OperadoraGuiaTO.PARAM");

            view = super.onCreateView(inflater, container, savedInstanceState);
            if ( view != null )
                view.setBackgroundColor( ContextCompat.getColor( getActivity(), R.color.bg_dark ) );

            // The controller is needed before forResultNavigation, which reads its back stack
            // entries.
            navController = Navigation.findNavController( getActivity(), R.id.layoutFrag );

            actionBar();

            // Verifica se tem acesso a internet
            if ( FragmentExtended.isOnline( getActivity() ) ){
                // Dispara task para processar a listagem de Cidades
                processo = new Processo();
                // The task reference is stored so onDestroy can cancel it.
                AsynctaskHelper.executeAsyncTask( processo );

            }else{
                // Without a connection no task runs, processo stays null and the list stays empty.
                AlertAndroid.showConfirmDialogAndFinish(getActivity(), R.string.informacao,
                        R.string.a_sua_conexao_de_internet_indisponivel);
            }

            setHasOptionsMenu(true);

            // Observers are tied to the view lifecycle, so they are dropped with the view. They
            // are registered again when the user comes back from the neighbourhood screen, and the
            // stored values then reach them.
            forResultNavigation();

            return view;
        }

        private void actionBar(){

            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null){
                actionBar.setCustomView(R.layout.ly_dash_actionbar);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle( getResources().getString(R.string.cidade) );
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
                    // The up arrow pops this destination without passing anything back.
                    navController.popBackStack();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Cancelling here pairs with the isCancelled check in onPostExecute.
            if ( processo != null )
                processo.cancel(true);
        }


        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {

            // A click is ignored unless isOnlineWithPopup returns true.
            if ( FragmentExtended.isOnlineWithPopup( getActivity(), getFragmentManager() ) ) {
                CidadeTO cidadeTO = (CidadeTO) getListAdapter().getItem(position);
                // The IBGE code is the city id that BairroFrag sends as id_cidades.
                idCidade = cidadeTO.getCodigo_IBGE();
                nmCidade = cidadeTO.getNome();

                Bundle args = new Bundle();
                // These keys match what BairroFrag reads; the values are strings stored as
                // Serializable, which getString there reads back.
                args.putSerializable("idCidade", idCidade);
                args.putSerializable("idPlano", idPlano);
                args.putSerializable("idEstado", idEstado);
                args.putSerializable("OperadoraGuiaTO.PARAM", idOperadora);

                // Navigates by the action id directly, carrying this bundle as the destination's
                // arguments.
                navController.navigate(R.id.action_cidade_guia_fragment_to_bairro_guia_fragment, args);

            }
        }


        // Repassa o bairro escolhido para a tela anterior e volta para ela
        private void forResultNavigation(){
            // Each key has an empty-string default, and every observer skips that value, so
            // nothing is forwarded until BairroFrag has set a key. A null, as idBairro carries for
            // the all row, is not equal to the empty string and is forwarded.
            LiveData<String> nmBairro = navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("nmBairro", "");
            nmBairro.observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    if( !"".equals( s ) ){
                        // Copies the value one entry further back, to the screen that opened this
                        // list.
                        navController.getPreviousBackStackEntry().getSavedStateHandle().set("nmBairro", s);
                    }
                }
            });

            LiveData<String> idBairro = navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("idBairro", "");
            idBairro.observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    if( !"".equals( s ) ){
                        navController.getPreviousBackStackEntry().getSavedStateHandle().set("idBairro", s);
                    }
                }
            });

            LiveData<String> bairroLat = navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("bairroLat", "");
            bairroLat.observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    if( !"".equals( s ) ){
                        navController.getPreviousBackStackEntry().getSavedStateHandle().set("bairroLat", s);
                    }
                }
            });

            LiveData<String> bairroLon = navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("bairroLon", "");
            bairroLon.observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    // bairroLon is the trigger: besides forwarding it, this observer adds the last
                    // clicked city and leaves the screen. BairroFrag sets it after the other three
                    // keys, and this observer is registered after theirs.
                    if( !"".equals( s ) ){
                        navController.getPreviousBackStackEntry().getSavedStateHandle().set("idCidade", idCidade);
                        navController.getPreviousBackStackEntry().getSavedStateHandle().set("nmCidade", nmCidade);

                        navController.getPreviousBackStackEntry().getSavedStateHandle().set("bairroLon", s);
                        // Navigating up from here returns straight to the screen before the city
                        // list.
                        navController.navigateUp();
                    }
                }
            });
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only an OK result is relayed: the state and city held here are combined with the
            // neighbourhood extras from data, and the activity then finishes with that result.
            if ( resultCode == android.app.Activity.RESULT_OK ) {

                Intent returnIntent = new Intent();
                returnIntent.putExtra( "idEstado", idEstado);
                returnIntent.putExtra( "nmEstado", nmEstado);
                returnIntent.putExtra( "idCidade", idCidade);
                returnIntent.putExtra( "nmCidade", nmCidade);

                returnIntent.putExtra( "nmBairro", data.getStringExtra( "nmBairro" ) );
                returnIntent.putExtra( "idBairro", data.getStringExtra( "idBairro" ) );
                returnIntent.putExtra( "bairroLat", data.getStringExtra( "bairroLat" ) );
                returnIntent.putExtra( "bairroLon", data.getStringExtra( "bairroLon" ) );

                getActivity().setResult( android.app.Activity.RESULT_OK, returnIntent );
                getActivity().finish();
            }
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
                SearchableInfo searchableInfo = searchManager.getSearchableInfo( getActivity().getComponentName());
                searchView.setSearchableInfo(searchableInfo);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    // Returning true consumes the submit, so the SearchView does not launch a
                    // search itself.
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return true;
                    }

                    // Each text change re-filters the adapter through CidadeAdapter.match.
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ( (Filterable)getListAdapter() ).getFilter().filter(newText);
                        return true;
                    }
                });
            }
        }

        /**
         * Fetches the city list off the main thread; itens is filled in doInBackground and read
         * only in onPostExecute on the main thread.
         */
        class Processo extends AsyncTask<Void, String, Boolean>{

            private final ArrayList<CidadeTO> itens = new ArrayList<CidadeTO>();
            private AlertDialog.Builder builder;
            /**
             * Holds the exception message from doInBackground; it becomes the text of the failure
             * dialog.
             */
            String msg;

            public Processo(){

            }

            @Override
            protected void onPreExecute() {
                // Built on the main thread before the background work, ready for the failure
                // dialog.
                this.builder = new AlertDialog.Builder( getActivity() );
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try{

                    // IDs
                    Map<String, String> mapIDs = new HashMap<String, String>();
                    // Unlike the neighbourhood request, no all row is added, and the operator key
                    // here is id_operadora.
                    mapIDs.put("id_operadora", idOperadora);
                    mapIDs.put("plan", idPlano);
                    mapIDs.put("id_estados", idEstado);

                    // Empresa do usuario
                    UsuarioDAO daoUsuario = new UsuarioDAO( getActivity() );
                    UsuarioTO usuarioTO = daoUsuario.findUsuario();
                    // The company filter is sent only when a stored user has a non-blank company.
                    if (usuarioTO != null && StringHelper.isNotBlank(usuarioTO.getEmpresa())) {
                        mapIDs.put("empresa", usuarioTO.getEmpresa());
                    }

                    String urlBuscaCidades = customizacaoCliente.getUrlBaseServicos() + "cidades.php";

                    RequestHelper requestHelper = new RequestHelper( getActivity() );
                    // The operator id is passed to RequestHelper.get again, as an extra argument
                    // beyond the parameter map.
                    String resultJson = requestHelper.get("ProcessoCidade", urlBuscaCidades, mapIDs, idOperadora);
                    JSONObject json = new JSONObject(resultJson);
                    // The response must be a JSON object holding a cidades array; any failure on
                    // the way ends in the catch below.
                    JSONArray array = json.getJSONArray("cidades");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        CidadeTO item = new CidadeTO();
                        // JSONUtils copies the object's fields into the CidadeTO; the adapter
                        // shows getNome, and a click uses getCodigo_IBGE.
                        JSONUtils.parseJsonObjectToObject(obj, item);
                        itens.add(item);
                    }

                }catch (Exception e) {
                    LogHelper.log(e);
                    // Rows already added are never shown, because false makes onPostExecute show
                    // the dialog instead.
                    msg = e.getMessage();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Skips all UI work when the task was cancelled or the fragment is no longer
                // attached.
                if ( isCancelled() || getActivity() == null )
                    return;

                if ( ! result ){
                    // Unlike the neighbourhood screen, this failure dialog shows the exception
                    // message under an error title.
                    builder.setMessage( msg );
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle(  getResources().getString(R.string.erro_na_busca) );
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                    );
                    //show alert
                    builder.create().show();

                }else{
                    CidadeAdapter adapter = new CidadeAdapter( getActivity(), itens );
                    setListAdapter(adapter);
                    loaded = true;
                    // Invalidating rebuilds the menu with loaded true, which adds the search item.
                    getActivity().invalidateOptionsMenu();
                }

            }

        }
    }
}
