/*
 * Shows the stored prescriptions as a list and chooses which fragment the prescriptions screen
 * hosts. The activity picks its fragment by operator code. For CASSI it loads a fragment by class
 * name through reflection; an unknown code, any other operator or a failed load gets
 * ServicoIndisponivelFragment. The nested Fragmento reads all prescriptions from PrescricaoDAO
 * into a PrescricaoAdapter and reloads them whenever the update-prescriptions local broadcast
 * arrives. It navigates to the view or add screens, passing a chosen prescription under the
 * "prescricaoTOParam" key.
 */
package br.com.lannevio.prescricao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.Navigation;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OperadoraTP;
import br.com.lannevio.funcionalidesespecificas.ServicoIndisponivelFragment;
import br.com.lannevio.persistencia.dao.PrescricaoDAO;
import br.com.lannevio.persistencia.po.PrescricaoPO;
import br.com.lannevio.to.PrescricaoTO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;

import com.androidquery.AQuery;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bradebex.cassi.R;

import java.util.ArrayList;
import java.util.List;

public class ListPrescricaoActivity extends ContainerFragActivity {

    /**
     * Built at field initialization with the activity as context; both the screen title and the
     * operator id are read from it.
     */
    private CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(this);
    public ListPrescricaoActivity() {
    }

    @Override
    public String getActivityTitle() {
        return customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.PRESCRICOES);
    }

    /**
     * Whatever branch is taken, the result receives the intent extras as its arguments, so the
     * chosen fragment sees the same parameters the activity was started with.
     */
    @Override
    public Fragment getFragment() {
        Fragment funcionalidadeEspecificaFragment;

        OperadoraTP operadoraTP = OperadoraTP.parseByCodigo(customizacaoCliente.getIdOperadora());

        // parseByCodigo yields null for a code it does not map; that case is logged and the
        // unavailable-service screen is returned instead of failing.
        if (operadoraTP == null) {
            LogHelper.log("FuncEspecifica5", "operadoraTP nulo");
            funcionalidadeEspecificaFragment = new ServicoIndisponivelFragment();
        } else {
            try {
                switch (operadoraTP) {
                    case CASSI:
                        // Because the class is loaded by name, a missing class or one that cannot
                        // be instantiated only shows up at run time, as an exception handled by
                        // the catch below.
                        String classePrescricoes = "br.com.lannevio.cassi.prescricoesrn" + ".PrescricoesFragment";
                        funcionalidadeEspecificaFragment = (Fragment) Class.forName(classePrescricoes).newInstance();
                        break;
                    default:
                        funcionalidadeEspecificaFragment = new ServicoIndisponivelFragment();
                        break;
                }
            } catch (Exception e) {
                LogHelper.log(e);
                funcionalidadeEspecificaFragment = new ServicoIndisponivelFragment();
            }
        }

        funcionalidadeEspecificaFragment.setArguments(getIntent().getExtras());
        return funcionalidadeEspecificaFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tags crash reports and analytics with the screen name "prescricao" once the base setup
        // has run.
        FirebaseCrashlytics.getInstance().setCustomKey("screen", "prescricao");
        AnalyticsHelper analyticsHelper = new AnalyticsHelper(getContext());
        analyticsHelper.trackScreen("prescricao");
    }


    /**
     * The receiver field outlives view re-creation so the previous registration can be removed
     * before a new one is made; emptyView is the placeholder shown while the list has no rows.
     */
    public static class Fragmento extends ListFragment {

        private BroadcastReceiver receiver;
        private View emptyView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(getActivity());

            // The ListFragment's own layout is kept; only its background is recoloured, and only
            // when a view was actually produced.
            View view = super.onCreateView(inflater, container, savedInstanceState);
            if (view != null) {
                view.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.bg_dark));
            }

            // Inflated without a parent here; it is attached to the list's container later, in
            // onStart, once the list view can be reached.
            emptyView = inflater.inflate(R.layout.ly_empty_list, null);
            AQuery aq = new AQuery(emptyView);
            aq.id(R.id.image).image(R.drawable.help_prescription);
            aq.id(R.id.textview_titulo).text(customizacaoCliente.getEmptyTituloPrescricao());
            aq.id(R.id.textview_subtitulo).text(customizacaoCliente.getEmptyLabelPrescricao());

            // onCreateView can run again on the same fragment instance, so any earlier receiver is
            // unregistered first; otherwise each broadcast would trigger fill once per
            // registration.
            if (receiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            }
            // Any update-prescriptions broadcast reloads the whole list from the database.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    fill();
                }
            };

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                    new IntentFilter(Actions.getUpdatePrescricoes()));

            // The adapter is set before the view is returned, so the list is filled on first
            // display.
            fill();
            actionBar(customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.PRESCRICOES));

            setHasOptionsMenu(true);

            return view;
        }

        /**
         * Sets a plain text title and an up arrow, switching the custom view off again after
         * assigning it; does nothing when the activity has no action bar. The cast requires the
         * host to be an AppCompatActivity.
         */
        private void actionBar(String title){
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            ActionBar actBar = activity.getSupportActionBar();
            if (actBar != null) {
                actBar.setCustomView(R.layout.ly_dash_actionbar);
                actBar.setDisplayShowTitleEnabled(true);
                actBar.setTitle(title);
                actBar.setDisplayShowCustomEnabled(false);
                actBar.setDisplayHomeAsUpEnabled(true);
                actBar.setHomeAsUpIndicator(R.drawable.ic_arrow);
                actBar.show();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The receiver stays registered from onCreateView until the fragment is destroyed; the
            // null check covers a fragment whose view was never created.
            if (receiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            }
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            Bundle params = new Bundle();
            // The clicked row's PrescricaoTO is passed as a parcel under "prescricaoTOParam", the
            // key ViewPrescricaoActivity.Fragmento reads back.
            PrescricaoTO prescricaoTO = (PrescricaoTO) l.getAdapter().getItem(position);
            params.putParcelable("prescricaoTOParam", prescricaoTO);
            Navigation.findNavController(v).navigate(R.id.view_prescrico_fragment, params);
        }

        @Override
        public void onStart() {
            super.onStart();

            // A view can have only one parent, so the placeholder is added to the list's container
            // only the first time; later onStart calls find it attached and skip this.
            // setEmptyView then hides the list and shows the placeholder while the adapter has no
            // items.
            if (emptyView.getParent() == null) {
                ((ViewGroup)getListView().getParent()).addView(emptyView);
                getListView().setEmptyView(emptyView);
            }
        }

        /**
         * Rebuilds the adapter from scratch: every stored PrescricaoPO is converted to a
         * PrescricaoTO in DAO order, and a new adapter replaces the old one. An empty result gives
         * an empty list, which shows the placeholder.
         */
        private void fill() {
            PrescricaoDAO dao = new PrescricaoDAO(getActivity());
            List<PrescricaoPO> lista = dao.findAll();

            List<PrescricaoTO> listaTo = new ArrayList<>(lista.size());
            for (PrescricaoPO prescricaoPO : lista) {
                listaTo.add(prescricaoPO.getPrescricaoTO());
            }

            setListAdapter(
                    new PrescricaoAdapter(getActivity(), listaTo)
            );
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_add, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Navigation is looked up from emptyView, which works once onStart has placed it
            // inside the fragment's hierarchy; the add item opens the add screen with no
            // arguments.
            if (item.getItemId() == android.R.id.home) {
                Navigation.findNavController(emptyView).popBackStack();
                return true;
            }  else if (item.getItemId() == R.id.menu_add) {
                Navigation.findNavController(emptyView).navigate(R.id.adicionar_prescrico_fragment);
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }
}
