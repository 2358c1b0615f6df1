/*
 * Lists every provider returned by PrestadorDAO.findAll as a favorite. The list is rebuilt
 * whenever a local broadcast with the update-favorites action arrives. The screen is the second
 * tab of a tab bar: tab 0 opens the guide, and tab 2 opens non-accredited providers and is removed
 * when no URL is configured for it. Navigation goes through the NavController of the activity's
 * layoutFrag container. Both the toolbar up button and the back button pop to the dashboard.
 * Tapping a row opens the provider with its operator id.
 */
package br.com.lannevio.favoritos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.persistencia.dao.PrestadorDAO;
import br.com.lannevio.persistencia.po.PrestadorPO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.CustomizacaoCliente;

import com.google.android.material.tabs.TabLayout;
import com.bradebex.cassi.R;

import java.util.List;

public class FavoritoFrag extends ListFragment {
    /**
     * Root view, kept so backPress can find the NavController from it.
     */
    private View viewPrincipal;
    /**
     * Inflated separately and attached to the list's parent only in onStart, once the list view
     * exists.
     */
    private View emptyView;
    /**
     * Registered in onCreateView and unregistered both before re-registration there and in
     * onDestroy.
     */
    private BroadcastReceiver receiver;
    private CustomizacaoCliente customizacaoCliente;
    private AnalyticsHelper analyticsHelper;
    private NavController navController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        analyticsHelper = new AnalyticsHelper(getActivity());
        analyticsHelper.trackScreen(R.string.favoritos);

        customizacaoCliente = new CustomizacaoCliente(getActivity());
        viewPrincipal = inflater.inflate(R.layout.ly_list_guia_favorito, null);
        // The third tab, at index 2, is removed when the client has no URL for non-accredited
        // providers, so only the guide and favorites tabs remain.
        if(customizacaoCliente.getUrlRedeDescredenciada() == null){
            TabLayout tabLayout = viewPrincipal.findViewById(R.id.tablayout);
            tabLayout.removeTabAt(2);
        }
        navController = Navigation.findNavController(getActivity(), R.id.layoutFrag);

        emptyView = inflater.inflate(R.layout.ly_empty_favoritos, null);

        // onCreateView can run again for the same fragment instance, for example when it returns
        // from the back stack, so the earlier receiver is unregistered before a new one replaces
        // it.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fill();
            }
        };

        // Loads the list once right away; later changes arrive through the broadcast.
        fill();

        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(receiver, new IntentFilter(Actions.getUpdateFavorites()));
        actionBar();
        setHasOptionsMenu(true);
        return viewPrincipal;
    }

    private void actionBar() {
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.ly_dash_actionbar);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.REDE_CREDENCIADA));
            actionBar.setSubtitle("");
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow);
            actionBar.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Pops back to the dashboard and keeps it, because the inclusive flag is false; any
            // screens stacked above it are dropped.
            navController.popBackStack(R.id.dashboard_fragment, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TabLayout tabLayout = view.findViewById(R.id.tablayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 is this screen, so it needs no case. When the third tab has been
                // removed, case 2 can never fire.
                switch (tab.getPosition()) {
                    case 0:
                        navController.navigate(R.id.guia_fragment);
                        break;
                    case 2:
                        navController.navigate(R.id.descredenciados_guia_fragment);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The listener is attached before this select call, so selecting tab 1 fires onTabSelected
        // with position 1, which the switch ignores. Tab 1 always exists, because only index 2 is
        // ever removed.
        TabLayout.Tab tab2 = tabLayout.getTabAt(1);
        tab2.select();
    }

    /**
     * Builds a new adapter on every call instead of updating the old one, so each refresh reloads
     * the whole table.
     */
    protected void fill() {
        List<PrestadorPO> listaFavoritos = getListaFavoritoPO();
        FavoritoAdapter adapter = new FavoritoAdapter(getActivity(), listaFavoritos);
        this.setListAdapter(adapter);
    }

    private List<PrestadorPO> getListaFavoritoPO() {
        PrestadorDAO prestadorDAO = new PrestadorDAO(getActivity());
        return prestadorDAO.findAll();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The parent check keeps repeated onStart calls from adding the empty view twice. The view
        // is added to the list's parent because setEmptyView only toggles visibility, and the view
        // must already be in the hierarchy to appear.
        if(emptyView.getParent() == null){
            ViewGroup parent = (ViewGroup) getListView().getParent();
            parent.addView(emptyView);
            getListView().setEmptyView(emptyView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView so the receiver does not outlive the fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        analyticsHelper.trackButton(R.string.favorito, AnalyticsHelper.CategoriaTracker.FAVORITO);
        ListAdapter adapter = l.getAdapter();
        // The cast holds because the adapter set in fill only contains PrestadorPO items.
        PrestadorPO prestadorPO = (PrestadorPO) adapter.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("prestadorTO", prestadorPO.getPrestadorTO());
        // These literal keys are what the destination reads back, so they must match the names it
        // expects.
        bundle.putSerializable("OperadoraGuiaTO.PARAM", prestadorPO.getPrestadorTO().getIdOperadora());
        navController.navigate(R.id.action_favorito_guia_fragment_to_navigation, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backPress();
            }
        };
        // Registered with this fragment as lifecycle owner, so the callback is active only while
        // the fragment is started and is removed when it is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    private void backPress() {
        // Same target as the up button: pops to the dashboard and keeps it on the stack.
        Navigation.findNavController(viewPrincipal).popBackStack(R.id.dashboard_fragment, false);
    }
}
