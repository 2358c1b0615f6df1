/*
 * Shows the subplans of one plan as a list. The activity takes its title from CustomizacaoCliente
 * and builds a SubplanoFrag from its intent extras. The fragment reads the operator id and the
 * PlanoTO from those arguments and styles the list. It then either starts a background lookup
 * right away or calls waitConnection when offline. Each lookup runs as a Processo, an inner
 * ProcessoSubplano subclass that shows progress first, then fills the list with a PlanoAdapter on
 * success or adds an error dialog on failure. The fragment holds one Processo reference at a time,
 * and both refresh and onDestroy cancel it.
 */
package br.com.lannevio.guia.subplano;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.guia.plano.PlanoAdapter;
import br.com.lannevio.to.PlanoTO;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.widget.ListFragmentBase;

import com.bradebex.cassi.R;

public class SubplanoActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        return new CustomizacaoCliente(this).getTituloSubplano();
    }

    @Override
    public Fragment getFragment() {
        SubplanoFrag subplanoFrag = new SubplanoFrag();
        // Passes the launching intent's extras through unchanged, so the keys read in onCreateView
        // must be set by whoever starts this activity.
        subplanoFrag.setArguments(getIntent().getExtras());
        return subplanoFrag;
    }

    public static class SubplanoFrag extends ListFragmentBase {

        /**
         * Current lookup task, kept so that refresh and onDestroy can cancel it; null until the
         * first refresh.
         */
        private ProcessoSubplano processo;
        private PlanoTO planoTO;
        private String idOperadora;
        private CustomizacaoCliente customizacaoCliente;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                // The up button shows a close icon and, per onOptionsItemSelected, finishes the
                // whole activity rather than navigating back.
                actionBar.setHomeAsUpIndicator(R.drawable.ic_clear);
            }

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == android.R.id.home) {
                getActivity().finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            customizacaoCliente = new CustomizacaoCliente(getActivity());

            AnalyticsHelper analyticsHelper = new AnalyticsHelper(getActivity());
            analyticsHelper.trackScreen(R.string.subplanos);
            // Runs before mainView and listView are touched below.
            init(inflater);
            idOperadora = getArguments().getString("OperadoraGuiaTO.PARAM");
            // The key idPlano carries a full PlanoTO object, cast from a Serializable.
            planoTO = (PlanoTO) getArguments().getSerializable("idPlano");
            mainView.setBackgroundColor(getResources().getColor(android.R.color.white));
            listView.setDividerHeight(0);
            listView.setDrawSelectorOnTop(false);
            listView.setSelector(android.R.color.transparent);

            if (FragmentExtended.isOnline(getActivity())) {
                refresh();
            } else {
                waitConnection();
            }
            setHasOptionsMenu(true);

            return mainView;
        }

        @Override
        protected void refresh() {
            // Cancels any lookup still running before starting a new one, so an older task cannot
            // later overwrite the list with stale results.
            if (processo != null) {
                processo.cancel(true);
            }
            processo = new Processo(getActivity(), customizacaoCliente, idOperadora, planoTO);
            AsynctaskHelper.executeAsyncTask(processo);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (processo != null) {
                processo.cancel(true);
            }
        }

        class Processo extends ProcessoSubplano {

            public Processo(Context context, CustomizacaoCliente customizacaoCliente,
                    String idOperadora, PlanoTO planoTO) {
                super(context, customizacaoCliente, idOperadora, planoTO);
            }

            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A task cancelled by refresh or onDestroy leaves the UI untouched.
                if (!isCancelled()) {
                    if (!result) {
                        AlertDialogFragment alert = AlertDialogFragment.newInstance(R.string.informacao,
                                R.string.erro_na_busca);
                        // commitAllowingStateLoss lets the dialog be added even if the task
                        // finishes after the fragment's state was saved, where a plain commit
                        // would throw.
                        getFragmentManager().beginTransaction().add(alert, "AlertDialogFragment").commitAllowingStateLoss();
                    } else {
                        showListview();
                        PlanoAdapter adapter = new PlanoAdapter(getActivity(), itens);
                        // Subplans are shown read-only, with the adapter's button hidden;
                        // invalidateOptionsMenu then rebuilds the menu for the loaded list.
                        adapter.setShowButton(false);
                        listView.setAdapter(adapter);
                        getActivity().invalidateOptionsMenu();
                    }
                }
            }
        }

        @Override
        protected int getLayout() {
            return R.layout.ly_listagem_pinned_only;
        }
    }
}
