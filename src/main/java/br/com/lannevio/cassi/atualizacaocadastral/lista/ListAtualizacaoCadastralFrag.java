/*
 * Lists a beneficiary's registration-update protocols, which a background task loads, and lets the
 * user open one, start a new request or filter the list. onCreateView wires the list, the
 * empty-screen texts and the buttons, then starts a load. refresh replaces any running Processo,
 * and that task's onPostExecute stores the returned configuration, fills the adapter and sets
 * loaded. Setting loaded and invalidating the options menu makes onCreateOptionsMenu add the
 * search view only once data exists. Each navigation first checks connectivity and shows an
 * offline toast when there is none.
 */
package br.com.lannevio.cassi.atualizacaocadastral.lista;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.navigation.Navigation;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.cassi.atualizacaocadastral.lista.ProtocoloListAdapter;
import br.com.lannevio.cassi.atualizacaocadastral.lista.ProtocoloListProcesso;
import br.com.lannevio.cassi.atualizacaocadastral.to.ConfiguracaoAtualizacaoTO;
import br.com.lannevio.cassi.atualizacaocadastral.to.ProtocoloTO;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.widget.ListFragmentBase;

import com.bradebex.cassi.R;

import java.util.Collections;
import java.util.List;

public class ListAtualizacaoCadastralFrag extends ListFragmentBase {

    /**
     * Built in onCreateView; refresh and setActionbar read it, so neither may run before it is
     * set.
     */
    private CustomizacaoCliente customizacaoCliente;
    /**
     * Null until the first successful load. The new-request button and the add menu item pass it
     * on as it is, so tapping them earlier forwards null.
     */
    private ConfiguracaoAtualizacaoTO configuracaoAtualizacaoTO;

    private String idOperadora;
    /**
     * The task whose result may update the list; refresh cancels the previous one before replacing
     * it, and onDestroy cancels it too.
     */
    private ProtocoloListProcesso processo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        customizacaoCliente = new CustomizacaoCliente(getActivity());
        new AnalyticsHelper(getActivity()).trackScreen(R.string.atualizar_cadastro);

        idOperadora = customizacaoCliente.getIdOperadora();

        // listView and mainView, inherited from the base class, are used from here on, so this
        // call must come before any of them.
        init(inflater);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                if(FragmentExtended.isOnline(getActivity())) {
                    ProtocoloTO senha = (ProtocoloTO) adapter.getAdapter().getItem(position);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ProtocoloTO", senha);

                    Navigation.findNavController(mainView).navigate(
                            R.id.action_atualizacao_cadastral_fragment_to_detalhe_eneficiario_fragment, bundle);
                }  else {
                    FragmentExtended.toastResource(getActivity(), R.string.offline);
                }
            }
        });
        TextView title = (TextView) mainView.findViewById(R.id.textview_titulo);
        TextView description = (TextView) mainView.findViewById(R.id.textview_subtitulo);
        Button button = (Button) mainView.findViewById(R.id.button_nova_solicitacao);
        button.setVisibility(View.VISIBLE);

        // Configured texts replace the layout's own only when they are not null. If reading
        // throws, the exception is dropped and whatever was already set stays.
        try {
            String tituloDefault = customizacaoCliente.getParametroConfigurador("tx_atualizacao_cadastral_tela_vazia_titulo");
            String descricaoDefault = customizacaoCliente.getParametroConfigurador("tx_atualizacao_cadastral_tela_vazia_texto");
            String btnTitleDefault = customizacaoCliente.getParametroConfigurador("tx_atualizacao_cadastral_tela_vazia_btn_texto");

            if (tituloDefault != null) title.setText(tituloDefault);
            if (descricaoDefault != null) description.setText(descricaoDefault);
            if (btnTitleDefault != null) button.setText(btnTitleDefault);
        }catch (Exception e) { }


        // Same destination and argument as the add menu item in onOptionsItemSelected.
        button.setOnClickListener((view) -> {
            if (FragmentExtended.isOnline(getActivity())){
                Bundle bundle = new Bundle();
                bundle.putSerializable("ConfiguracaoAtualizacaoTO", configuracaoAtualizacaoTO);
                Navigation.findNavController(mainView).navigate(
                        R.id.action_atualizacao_cadastral_fragment_to_neneficiario_fragment, bundle);
            } else {
                FragmentExtended.toastResource(getActivity(), R.string.offline);
            }
        });

        // The first load starts as soon as the view is built; pull-to-refresh goes through the
        // same offline check.
        verifyConnectionAndRefresh();
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setOnRefreshListener(() -> {
                verifyConnectionAndRefresh();
            });
        }

        setActionbar();
        setHasOptionsMenu(true);

        return mainView;
    }

    private void setActionbar() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(actionBar != null) {
            actionBar.setCustomView(R.layout.ly_dash_actionbar);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(customizacaoCliente.getLabelDashboard(FuncionalidadeTP.ATUALIZACAO_DADOS_NATIVA));
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow);
            actionBar.show();
        }
    }

    private void verifyConnectionAndRefresh(){
        if (FragmentExtended.isOnline(getActivity())){
            refresh();
        } else {
            waitConnection();
        }
    }

    @Override
    protected void refresh() {
        // Cancelling the earlier task means its onPostExecute returns early, so an older, slower
        // response cannot overwrite the list after a newer request.
        if (processo!=null) processo.cancel(true);
        processo = new Processo(getActivity(), customizacaoCliente, idOperadora);
        AsynctaskHelper.executeAsyncTask(processo);
    }

    class Processo extends ProtocoloListProcesso {

        public Processo(Context context, CustomizacaoCliente customizacaoCliente, String idOperadora) {
            super(context, customizacaoCliente, idOperadora);
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The swipe indicator is stopped before the cancellation check, so a cancelled task
            // still clears it.
            if (mSwipeRefresh != null && mSwipeRefresh.isRefreshing()) mSwipeRefresh.setRefreshing(false);

            if(isCancelled()) {
                return;
            }

            // On failure the retry dialog calls refresh again, which cancels this task and starts
            // a fresh one.
            if (!result) {
                AlertAndroid.showRetryDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refresh();
                    }
                });
            } else {

                // Keeps this load's configuration for the new-request button and the add menu
                // item.
                configuracaoAtualizacaoTO = configuracao;

                showListview();

                // A null or empty result becomes an empty list, so the adapter always gets a
                // non-null list; for example, itens == null gives an adapter with zero rows.
                List<ProtocoloTO> lista = Collections.emptyList();
                if(itens != null && itens.size() > 0){
                    lista = itens;
                }

                ProtocoloListAdapter adapter = new ProtocoloListAdapter(getActivity(), lista);
                listView.setAdapter(adapter);
                // Once loaded is true, invalidateOptionsMenu rebuilds the menu and
                // onCreateOptionsMenu now adds the search view.
                loaded = true;
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /**
     * False until the first successful load and never reset, so later refreshes keep the search
     * item.
     */
    private boolean loaded = false;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because onPostExecute checks isCancelled, cancelling here stops a late result from
        // touching the views.
        if (processo != null) processo.cancel(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The add item is always present; search is added only after data has loaded.
        inflater.inflate(R.menu.menu_add, menu);

        if (loaded) {
            inflater.inflate(R.menu.menu_search2, menu);
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filtering needs a Filterable adapter. It is skipped when the adapter is not
                    // one.
                    if (ListAtualizacaoCadastralFrag.this.listView.getAdapter() instanceof Filterable) {
                        ((Filterable) ListAtualizacaoCadastralFrag.this.listView.getAdapter()).getFilter().filter(newText);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting does nothing extra, because filtering already follows each text
                    // change.
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes straight to the dashboard by action id instead of falling through to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            Navigation.findNavController(mainView).navigate(
                    R.id.action_atualizacao_cadastral_fragment_to_dashboard_fragment);
            return true;
        }
        if (item.getItemId() == R.id.menu_add){
            if (FragmentExtended.isOnline(getActivity())) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("ConfiguracaoAtualizacaoTO", configuracaoAtualizacaoTO);
                Navigation.findNavController(mainView).navigate(
                        R.id.action_atualizacao_cadastral_fragment_to_neneficiario_fragment, bundle);
            } else {
                FragmentExtended.toastResource(getActivity(), R.string.offline);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
