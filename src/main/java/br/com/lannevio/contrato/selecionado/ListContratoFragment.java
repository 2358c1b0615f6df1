/*
 * Contract picker that works both under ListContratoActivity and inside a navigation graph.
 * refresh loads the stored contracts, adds a non-clickable warning header and sets a
 * ListContratoAdapter; onCreateView sets up the action bar and the tap handler. A tap saves the
 * chosen contract and its family member to ContratoPrefs. It then hands off to a host implementing
 * ContratoListener, or, without such a host, runs contratoSelected, which repeats the activity's
 * access check but pops the back stack instead of opening a screen. On display and after each tap,
 * ProcessoPlanoSelecaoContrato updates the stored search plan for the logged-in member.
 */
package br.com.lannevio.contrato.selecionado;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.navigation.Navigation;

import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.guia.plano.ProcessoPlano;
import br.com.lannevio.persistencia.dao.ContratoDAO;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.persistencia.dao.PesquisaDAO;
import br.com.lannevio.persistencia.dao.UsuarioAcessoDAO;
import br.com.lannevio.persistencia.po.ContratoPO;
import br.com.lannevio.persistencia.po.CriterioPesquisaPO;
import br.com.lannevio.persistencia.po.UsuarioAcessoPO;
import br.com.lannevio.to.ContratoTO;
import br.com.lannevio.to.CriterioPesquisaTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.PlanoTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.CodeKt;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.widget.ListFragmentBase;
import br.com.tcsistemas.common.string.StringHelper;

import com.bradebex.cassi.R;

import java.util.ArrayList;
import java.util.List;

public class ListContratoFragment extends ListFragmentBase {

    private ContratoListener contratoListener;
    /**
     * Package-private and assigned first in onCreateView; the plan task created in refresh and in
     * the click handler reads it after that point.
     */
    CustomizacaoCliente customizacaoCliente;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        customizacaoCliente = new CustomizacaoCliente(getContext());
        // Requires an AppCompatActivity host.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.ly_dash_actionbar);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getString(R.string.selecione_um_contrato));
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow);
            actionBar.show();

        }
        init(inflater);
        listView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bg_dark));
        new AnalyticsHelper(getActivity()).trackScreen("List Contrato");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because refresh adds a header before setAdapter, ListView wraps the adapter in a
                // HeaderViewListAdapter, and the position counts the header; with one header,
                // tapping the first contract gives position 1, index 0.
                HeaderViewListAdapter headerViewListAdapter = ((HeaderViewListAdapter) parent.getAdapter());
                ListContratoAdapter contratoAdapter = (ListContratoAdapter) headerViewListAdapter.getWrappedAdapter();

                ContratoTO item = contratoAdapter.getItem(position - headerViewListAdapter.getHeadersCount());
                // The entry exists because the tapped row was bound by getView to be shown.
                GrupoFamiliaTO familia = contratoAdapter.getFamilia(position - headerViewListAdapter.getHeadersCount());

                // Saved before the hand-off, because both the listener and contratoSelected read
                // the selected code back from ContratoPrefs.
                ContratoPrefs.setContrato(getActivity(), item, familia);

                // Hosted by ListContratoActivity (after the login) the activity decides; in the
                // dashboard's graph the fragment itself does.
                if (contratoListener != null) {
                    contratoListener.onContratoSelected(item);
                } else {
                    contratoSelected(item);
                }

                // Runs after the hand-off, even once the screen is finishing; the task writes
                // through the application context it keeps.
                GrupoFamiliaTO grupoFamiliaTO = new GrupoFamiliaDAO(getContext()).findLogado();
                if (grupoFamiliaTO != null && StringHelper.isNotBlank(grupoFamiliaTO.getIdPlano())) {
                    new ProcessoPlanoSelecaoContrato(getContext(), customizacaoCliente, grupoFamiliaTO).execute();
                }

            }
        });

        refresh();
        setHasOptionsMenu(true);
        return mainView;
    }


    /**
     * Runs ProcessoPlano, then looks for the logged-in member's plan by legacy code among the
     * loaded itens. It stores a search criterion: on a match, the member's plan id and the
     * description from their login data; with no match, an empty id and name.
     */
    class ProcessoPlanoSelecaoContrato extends ProcessoPlano {

        private GrupoFamiliaTO logado;
        private final Context contextoApp;

        public ProcessoPlanoSelecaoContrato(Context context, CustomizacaoCliente customizacaoCliente, GrupoFamiliaTO grupoFamiliaTO) {
            super(context, customizacaoCliente);
            this.logado = grupoFamiliaTO;
            this.contextoApp = context.getApplicationContext();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Nothing is written when the base task reports failure.
            if (aBoolean) {
                try {
                    boolean isPlanoEncontrado = false;
                    for (PlanoTO planoTO : this.itens) {
                        // The comparison ignores case, and break keeps only the first match.
                        if (this.logado.getIdPlano().equalsIgnoreCase(planoTO.getCodigo_legado())) {
                            isPlanoEncontrado = true;
                            CriterioPesquisaTO criterioPesquisaTO = new CriterioPesquisaTO();
                            criterioPesquisaTO.setIdPlano(logado.getIdPlano());
                            criterioPesquisaTO.setNmPlano(logado.getLoginTO().getCONV_DESC());
                            new PesquisaDAO(contextoApp).createOrUpdate(
                                    new CriterioPesquisaPO(criterioPesquisaTO));
                            break;
                        }
                    }

                    // With no matching plan, an empty criterion is still written, instead of
                    // leaving the write out.
                    if (!isPlanoEncontrado) {
                        CriterioPesquisaTO criterioPesquisaTO = new CriterioPesquisaTO();
                        criterioPesquisaTO.setIdPlano("");
                        criterioPesquisaTO.setNmPlano("");
                        new PesquisaDAO(contextoApp).createOrUpdate(
                                new CriterioPesquisaPO(criterioPesquisaTO));
                    }

                } catch (Exception e) {
                    // Any failure in the lookup or write is only logged and does not reach the
                    // screen.
                    LogHelper.log(e);
                }
            }
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The listener stays null under a host that does not implement it, which sends taps to
        // contratoSelected.
        if (context instanceof ContratoListener)
            contratoListener = (ContratoListener) context;
    }

    /**
     * Mirrors ListContratoActivity.onContratoSelected, except that a missing redirect or a
     * permitted feature only pops the back stack and opens nothing.
     */
    private void contratoSelected(ContratoTO contratoSelecionado) {
        FuncionalidadeTP funcionalidadeTP = null;
        if (requireActivity().getIntent().getExtras() != null) {
            funcionalidadeTP = (FuncionalidadeTP) requireActivity().getIntent().getExtras().getSerializable("login.redirect");
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        sharedPreferences.edit().putString("agendamentoOnlinePacienteDefault", null).apply();

        if (funcionalidadeTP == null) {
            finish();
        } else {
            String cdContratoSelecionado = ContratoPrefs.getCdContratoSelecionado(requireActivity());

            UsuarioAcessoPO usuarioAcessoPO = new UsuarioAcessoDAO(requireActivity()).findByFuncionalidadeContrato(
                    cdContratoSelecionado, funcionalidadeTP.getCodigo());

            if (usuarioAcessoPO == null
                    || usuarioAcessoPO.getUsuarioAcessoTO() == null
                    || usuarioAcessoPO.getUsuarioAcessoTO().isHasPermissao()) {
                finish();

            } else {
                String titulo = new CustomizacaoCliente(getContext()).getLabelDashboard(funcionalidadeTP);
                String mensagem = getString(R.string.acesso_negado);

                if (CodeKt.isToUseCustomMessageMenu(getContext(), funcionalidadeTP)) {
                    mensagem = CodeKt.customMessageMenu(getContext(), titulo);
                }
                AlertAndroid.showCriticaDialog(getContext(), mensagem);

            }
        }
    }

    private void finish() {
        // findNavController throws IllegalStateException if mainView has no NavController in its
        // hierarchy.
        Navigation.findNavController(mainView).popBackStack();
    }

    @Override
    protected void refresh() {
        List<ContratoPO> contratoPOs = new ContratoDAO(getActivity()).findAll();
        // With no stored contracts, nothing below runs: no header, adapter, plan task or
        // showListview.
        if (!contratoPOs.isEmpty()) {
            View header = View.inflate(getActivity(), R.layout.ly_item_header_warning_via, null);
            TextView textview = header.findViewById(R.id.textview);
            textview.setText(R.string.contrato_warning);
            List<ContratoTO> contratosTOs = new ArrayList<>(contratoPOs.size());
            for (ContratoPO contratoPO : contratoPOs) {
                contratosTOs.add(contratoPO.getContratoTO());
            }


            // Passing false for isSelectable keeps the warning header out of item clicks; it must
            // be added before setAdapter so the wrapper includes it.
            listView.addHeaderView(header, null, false);
            listView.setAdapter(new ListContratoAdapter(getActivity(), contratosTOs));

            GrupoFamiliaTO grupoFamiliaTO = new GrupoFamiliaDAO(getContext()).findLogado();
            if (grupoFamiliaTO != null && StringHelper.isNotBlank(grupoFamiliaTO.getIdPlano())) {
                new ProcessoPlanoSelecaoContrato(getContext(), customizacaoCliente, grupoFamiliaTO).execute();
            }

            showListview();
        }
    }

    /**
     * Package-private callback; ListContratoActivity implements it to take over the decision after
     * a pick.
     */
    interface ContratoListener {
        void onContratoSelected(ContratoTO contratoTO);
    }

}
