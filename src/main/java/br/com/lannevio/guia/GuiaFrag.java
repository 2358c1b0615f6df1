/*
 * Runs the search form of a provider guide. It builds a list of criteria rows, sends each row to a
 * picker screen, and validates and submits the search. The starting criteria come from the last
 * search stored by PesquisaDAO, or from the instance-state bundle when one exists. They are handed
 * to CriterioPesquisaAdapter, whose CriterioPesquisaTO is the shared state that every listener
 * reads and changes. Picker results come back either as SavedStateHandle entries watched in
 * forResultNavigation or through onActivityResult keyed by row ordinal. Both paths write into that
 * TO and then refresh the adapter.
 */
package br.com.lannevio.guia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.AndroidUtils;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.guia.operadora.OperadoraActivity;
import br.com.lannevio.guia.regiao.ItemDistancia;
import br.com.lannevio.guia.regiao.RegiaoActivity;
import br.com.lannevio.persistencia.dao.PesquisaDAO;
import br.com.lannevio.persistencia.po.CriterioPesquisaPO;
import br.com.lannevio.to.CriterioPesquisaTO;
import br.com.lannevio.to.OperadoraGuiaTO;
import br.com.lannevio.to.SubEspecialidadeTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.tcsistemas.common.string.StringHelper;

import com.google.android.material.tabs.TabLayout;
import com.bradebex.cassi.R;

import java.util.List;

public class GuiaFrag extends FragmentExtended {

    /**
     * Bundle key used by onSaveInstanceState to store the criteria and by onCreateView to read
     * them back, so both sides depend on this one value.
     */
    private final String FILTRO_PARAM = "filtro";
    /**
     * Current list adapter. The BTN row replaces it with a new instance, so the listeners and
     * observers reach it through this field each time instead of keeping their own reference.
     */
    private CriterioPesquisaAdapter criterioPesquisaAdapter;
    /**
     * Root inflated in onCreateView. The up and back handlers use it to find the NavController
     * when popping to the dashboard.
     */
    private View view;
    private ListView lv;
    private AnalyticsHelper analyticsHelper;
    private NavController navController;
    private CustomizacaoCliente customizacaoCliente;
    /**
     * Two-step state of the clear button. False means the next tap clears only the provider type;
     * true means it clears the plan and the provider name. It is reset to false on each view
     * creation and on each successful activity result, so a new pick restarts the sequence.
     */
    private boolean limparFase1 = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The analytics and customization helpers are created before anything reads them;
        // actionBar() and every listener below depend on customizacaoCliente already being set.
        analyticsHelper = new AnalyticsHelper(getContext());

        analyticsHelper.trackScreen(R.string.guia_medico);

        customizacaoCliente = new CustomizacaoCliente(getActivity());

        // Looked up from the activity's host container rather than from this fragment's view,
        // because the view is not inflated yet at this point.
        navController = Navigation.findNavController(getActivity(), R.id.layoutFrag);

        actionBar();

        // Without this call, onOptionsItemSelected would not receive the up arrow shown by
        // actionBar().
        setHasOptionsMenu(true);

        CriterioPesquisaTO paramCriterioPesquisaTO = null;
        // Last criteria stored by the search button. It is null when nothing has been stored, and
        // then paramCriterioPesquisaTO stays null unless the bundle supplies criteria.
        CriterioPesquisaPO paramCriterioPesquisaPO = new PesquisaDAO(this.getContext()).findByPK();

        if (paramCriterioPesquisaPO != null) {
            paramCriterioPesquisaTO = paramCriterioPesquisaPO.getCriterioPesquisaTO();
        }

        //Restaura o filtro salvo no estado da instancia
        if (savedInstanceState != null && savedInstanceState.containsKey(FILTRO_PARAM)) {
            // Bundle criteria replace the stored ones entirely, so after recreation the user keeps
            // edits that were never submitted rather than the last saved search.
            paramCriterioPesquisaTO = (CriterioPesquisaTO) savedInstanceState.getSerializable(FILTRO_PARAM);
        }

        //Seleciona a operadora para usuarios de multioperadoras quando ha idPlano mas nao ha idOperadora
        if (paramCriterioPesquisaTO != null && customizacaoCliente.usaMultioperadora() &&
                StringHelper.isNotBlank(paramCriterioPesquisaTO.getIdPlano()) &&
                StringHelper.isBlank(paramCriterioPesquisaTO.getIdOperadora())) {
            // Only reached with multioperadora enabled, a plan present and a blank operator; the
            // operator is then taken from the customization's list.
            List<OperadoraGuiaTO> listOperadora = customizacaoCliente.getDadosMultioperadora();
            //Usa a primeira operadora da lista
            if (!listOperadora.isEmpty()) {
                OperadoraGuiaTO planoTO = listOperadora.get(0);
                paramCriterioPesquisaTO.setIdOperadora(planoTO.getId());
                paramCriterioPesquisaTO.setNmOperadora(planoTO.getNome());
            }
        }

        if (paramCriterioPesquisaTO != null) {

            // Runs only when criteria were found in storage or in the bundle; otherwise the
            // adapter's static criteria keep whatever they already held and are not replaced.
            paramCriterioPesquisaTO.setContext(getContext());

            CriterioPesquisaAdapter.setCriterioPesquisaTO(paramCriterioPesquisaTO);

        }

        // Advanced search starts expanded when the static criteria already use an advanced filter:
        // any qualification, accessibility, or 24-hour service. For example, empty qualifications,
        // accessibility false and 24h true gives true.
        boolean mostrarBuscaAvancada = !CriterioPesquisaAdapter.getStaticCriterioPesquisaTO().getQualificacoes().isEmpty() ||
                CriterioPesquisaAdapter.getStaticCriterioPesquisaTO().isAcessibilidade() ||
                CriterioPesquisaAdapter.getStaticCriterioPesquisaTO().isAtendimento24h();

        criterioPesquisaAdapter = new CriterioPesquisaAdapter(this.getContext(), mostrarBuscaAvancada);

        // Inflated with no parent and not attached; returning it from onCreateView lets the
        // fragment framework attach it.
        view = inflater.inflate(R.layout.ly_guia_medico, null, false);
        lv = view.findViewById(R.id.list);

        lv.setOnItemClickListener(getClickListener());
        lv.setAdapter(criterioPesquisaAdapter);

        // Called after setAdapter so the helper works on the rows the new adapter supplies.
        AndroidUtils.setListViewHeightBasedOnChildren(lv);

        // Se naõ for abilitado a base descredenciada remove aba
        if (customizacaoCliente.getUrlRedeDescredenciada() == null) {
            TabLayout tabLayout = view.findViewById(R.id.tablayout);
            tabLayout.removeTabAt(2);
        }

        view.findViewById(R.id.viewDivider).setVisibility(View.GONE);

        TextView textView = view.findViewById(R.id.txFooterParametrosRedeCredenciada);
        // When the configurator returns null, the footer keeps the visibility set in the layout.
        String temp = customizacaoCliente.getParametroConfigurador("tx_footer_parametros_rede_credenciada");
        if (temp != null) {
            textView.setText(temp);
            textView.setVisibility(View.VISIBLE);
        }

        Button button = view.findViewById(R.id.button_buscar);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity comes first; when offline, the helper shows its popup and the
                // search is neither validated nor tracked.
                if (isOnlineWithPopup(getActivity(), getFragmentManager())) {
                    analyticsHelper.trackButton(R.string.buscar, AnalyticsHelper.CategoriaTracker.GUIA_MEDICO);
                    final CriterioPesquisaTO criterioPesquisaTO = criterioPesquisaAdapter.getCriterioPesquisaTO();
                    // A search needs a plan and a region, and region TODAS also needs a provider
                    // name. Example: plan set, region TODAS, name blank gives the condition true,
                    // so only the dialog shows and nothing is navigated or stored.
                    if (criterioPesquisaTO.getIdPlano() == null || criterioPesquisaTO.getItemRegiao() == null || (
                            criterioPesquisaTO.getItemRegiao() == RegiaoActivity.ItemRegiao.TODAS && StringHelper.isBlank(criterioPesquisaTO.getNmPrestador()))) {
                        AlertAndroid.showConfirmDialogPadrao(getActivity(), R.string.informe_plano_regiao_nome);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("criterioPesquisaTO", criterioPesquisaTO);
                        // Navigation passes the criteria in the bundle. The DAO write after it
                        // becomes the entry that findByPK returns on the next onCreateView.
                        navController.navigate(R.id.action_guia_fragment_to_rede_fragment, bundle);
                        PesquisaDAO dao = new PesquisaDAO(getContext());
                        dao.createOrUpdate(new CriterioPesquisaPO(criterioPesquisaTO));
                    }
                }
            }
        });

        // The clear button is shown and wired only when the customization enables it; otherwise it
        // keeps its layout visibility and has no listener.
        if (customizacaoCliente.getUtilizaBotaoLimpar()) {
            Button buttonLimpar = view.findViewById(R.id.button_limpar);
            buttonLimpar.setVisibility(View.VISIBLE);
            buttonLimpar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CriterioPesquisaTO criterioPesquisaTO = criterioPesquisaAdapter.getCriterioPesquisaTO();
                    // The first tap after a reset clears only the provider type and arms the flag.
                    // Each later tap clears the plan and the name, because the flag stays true
                    // until the next view creation or activity result.
                    if (limparFase1) {
                        criterioPesquisaTO.clearPlano();
                        criterioPesquisaTO.setNmPrestador(null);
                    } else {
                        limparFase1 = true;
                        criterioPesquisaTO.clearTipoPrestador();
                    }
                    // The rows show the TO's fields, so they must be redrawn after it is changed
                    // in place.
                    criterioPesquisaAdapter.notifyDataSetChanged();
                }
            });
        }

        // Must run after criterioPesquisaAdapter is assigned, because it takes that adapter's TO
        // as the target of every observer it registers.
        forResultNavigation();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);

        // Same condition as the tab removal in onCreateView; with only two tabs left, fixed mode
        // with fill gravity spreads them across the width.
        if (customizacaoCliente.getUrlRedeDescredenciada() == null) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is this form, so it has no case. Only a change of selection triggers
                // navigation; reselecting a tab does nothing.
                switch (tab.getPosition()) {
                    case 1:
                        navController.navigate(R.id.favorito_guia_fragment );
                        break;

                    case 2:
                        navController.navigate(R.id.descredenciados_guia_fragment );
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
    }

    private void actionBar() {

        // The cast assumes the host is an AppCompatActivity; a null action bar skips all styling.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            // A custom layout is set but custom display is turned off, so the bar shows the
            // standard title taken from the customization for REDE_CREDENCIADA.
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
        switch (item.getItemId()) {
            case android.R.id.home:

                // Up pops back to the dashboard destination and keeps it, since inclusive is
                // false. backPress does the same, so up and back behave alike.
                Navigation.findNavController(view).popBackStack(R.id.dashboard_fragment, false);

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

		/*
         * Salva dados no Bundle
		 */
        super.onSaveInstanceState(savedInstanceState);

        // Stores the adapter's current criteria, which onCreateView reads back under the same key
        // ahead of the DAO entry.
        savedInstanceState.putSerializable(FILTRO_PARAM, criterioPesquisaAdapter.getCriterioPesquisaTO());
    }

    private AdapterView.OnItemClickListener getClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped row's enum value decides which picker opens or which action runs.
                final ItensPesquisa item = (ItensPesquisa) parent.getItemAtPosition(position);
                Intent intent;
                String idOperadora;
                CriterioPesquisaTO criterioPesquisaTO = criterioPesquisaAdapter.getCriterioPesquisaTO();

                // The criteria's operator wins when it is not blank; otherwise the customization's
                // default operator is used. This id is passed to the plan, region, type and
                // specialty pickers.
                if (StringHelper.isNotBlank(criterioPesquisaTO.getIdOperadora())) {
                    idOperadora = criterioPesquisaTO.getIdOperadora();
                } else {
                    idOperadora = customizacaoCliente.getIdOperadora();
                }

                switch (item) {
                    case DESCREDENCIADOS:
                        navController.navigate(R.id.guia_descredenciados_fragment);
                        break;
                    case OPERADORA:
                        intent = new Intent(getActivity(), OperadoraActivity.class);
                        // The request code is the row's ordinal, which onActivityResult turns back
                        // into the row with ItensPesquisa.values().
                        startActivityForResult(intent, item.ordinal());
                        break;
                    case PLANO:
                        // With multioperadora, a plan can be picked only after an operator. The
                        // check is for null only, so a blank operator passes through to the
                        // picker.
                        if (customizacaoCliente.usaMultioperadora() && criterioPesquisaTO.getIdOperadora() == null) {

                            AlertAndroid.showConfirmDialogPadrao(getActivity(), R.string.informe_operadora);

                        } else {
                            if (isOnlineWithPopup(getActivity(), getFragmentManager())) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("OperadoraGuiaTO.PARAM", idOperadora);
                                navController.navigate(R.id.action_guia_fragment_to_plano_guia_fragment, bundle);
                            }
                        }
                        break;
                    case REGIAO:
                        // Region choices depend on the plan, so the plan id is required and is
                        // passed along with the operator.
                        if (criterioPesquisaTO.getIdPlano() == null) {

                            AlertAndroid.showConfirmDialogPadrao(getActivity(), R.string.informe_plano);

                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("OperadoraGuiaTO.PARAM", idOperadora);
                            bundle.putSerializable("idPlano", criterioPesquisaTO.getIdPlano());
                            navController.navigate(R.id.action_guia_fragment_to_regiao_guia_fragment, bundle);
                        }
                        break;
                    case TIPO:
                        // Type and specialty are silently ignored with no plan, no region, or
                        // region TODAS. In the TODAS case both rows are filled with the
                        // nao_pode_ser_usado label instead.
                        if (criterioPesquisaTO.getIdPlano() == null || criterioPesquisaTO.getItemRegiao() == null ||
                                criterioPesquisaTO.getItemRegiao() == RegiaoActivity.ItemRegiao.TODAS) {
                            return;
                        }
                        if (isOnlineWithPopup(getActivity(), getFragmentManager())) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("criterioPesquisaTO", criterioPesquisaTO);
                            bundle.putSerializable("OperadoraGuiaTO.PARAM", idOperadora);
                            navController.navigate(R.id.action_guia_fragment_to_tipo_prestador_guia_fragment, bundle);
                        }
                        break;
                    case ESPECIALIDADE:
                        if (criterioPesquisaTO.getIdPlano() == null || criterioPesquisaTO.getItemRegiao() == null ||
                                criterioPesquisaTO.getItemRegiao() == RegiaoActivity.ItemRegiao.TODAS) {
                            return;
                        }
                        if (isOnlineWithPopup(getActivity(), getFragmentManager())) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("criterioPesquisaTO", criterioPesquisaTO);
                            bundle.putSerializable("OperadoraGuiaTO.PARAM", idOperadora);
                            navController.navigate(R.id.action_guia_fragment_to_especialidade_guia_fragment, bundle);
                        }
                        break;
                    case NOME:
                        // Name entry needs no connectivity check; the current name is passed so
                        // the picker can start from it.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("nome", criterioPesquisaTO.getNmPrestador());
                        navController.navigate(R.id.action_guia_fragment_to_nome_guia_fragment, bundle);
                        break;
                    case QUALIFICACOES:
                        Bundle bundleQualificacoes = new Bundle();
                        // The current qualifications are passed so the picker starts from the
                        // active filters.
                        bundleQualificacoes.putSerializable("qualificacoes_filtros", criterioPesquisaAdapter.getCriterioPesquisaTO().getQualificacoes());
                        navController.navigate(R.id.action_guia_fragment_to_qualificacoes_guia_fragment, bundleQualificacoes);
                        break;
                    case BTN:
                        // Toggles advanced search by building a new adapter with the inverted
                        // flag; the field is replaced so later refreshes reach the new instance.
                        criterioPesquisaAdapter = new CriterioPesquisaAdapter(getContext(), !criterioPesquisaAdapter.isShowingBuscaAvancada());
                        lv.setAdapter(criterioPesquisaAdapter);

                        AndroidUtils.setListViewHeightBasedOnChildren(lv);
                }

            }
        };
    }

    private void forResultNavigation() {
        // A fresh view starts the clear button's two-step sequence over.
        limparFase1 = false;
        // Captured once; every observer below writes into this TO, while refreshes go through the
        // adapter field.
        final CriterioPesquisaTO criterioPesquisaTO = criterioPesquisaAdapter.getCriterioPesquisaTO();

        // Each key's LiveData starts at a sentinel default ("" here, and VAZIO, ZERO or null
        // elsewhere), which the guard treats as "no result". Observers are tied to the view
        // lifecycle, so they stop with the view.
        navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("nmPlano", "").observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                String name = (String) o;
                if (!"".equals(name)) {
                    // Writing "" back consumes the result so it is not applied again when observed
                    // later. That write fires this observer once more with "", which the guard
                    // ignores.
                    navController.getCurrentBackStackEntry().getSavedStateHandle().set("nmPlano", "");
                    criterioPesquisaTO.clearPlano();
                    criterioPesquisaTO.setNmPlano(name);
                }
            }
        });

        navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("idPlano", "").observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                String id = (String) o;
                if (!"".equals(id)) {
                    navController.getCurrentBackStackEntry().getSavedStateHandle().set("idPlano", "");
                    // Only the id is set here; clearPlano runs in the name observer alone.
                    criterioPesquisaTO.setIdPlano(id);
                }
            }
        });

        // A region result clears the previous region and records the new type, then branches on it
        // for the follow-up values.
        navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData(RegiaoActivity.ItemRegiao.param, RegiaoActivity.ItemRegiao.VAZIO).observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                final RegiaoActivity.ItemRegiao itemRegiao = (RegiaoActivity.ItemRegiao) o;
                if (itemRegiao != RegiaoActivity.ItemRegiao.VAZIO) {
                    criterioPesquisaTO.clearRegiao();
                    criterioPesquisaTO.setItemRegiao(itemRegiao);

                    switch (itemRegiao) {
                        case PROXIMO:
                            // For PROXIMO, a nested observer waits for the distance, and the list
                            // refreshes only once a value other than ZERO arrives.
                            navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData(ItemDistancia.param, ItemDistancia.ZERO).observe(getViewLifecycleOwner(), new Observer() {
                                @Override
                                public void onChanged(Object o) {
                                    ItemDistancia itemDistancia = (ItemDistancia) o;
                                    if (itemDistancia != ItemDistancia.ZERO) {
                                        criterioPesquisaTO.setItemDistancia(itemDistancia);
                                        criterioPesquisaAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                            break;
                        case ESTADO_CIDADE_BAIRRO:
                            // State, city and neighbourhood values each arrive under their own key
                            // and are applied one by one; none of these keys is reset to "".
                            navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("idEstado", "").observe(getViewLifecycleOwner(), new Observer() {
                                @Override
                                public void onChanged(Object o) {
                                    String idEstado = (String) o;
                                    if (!"".equals(idEstado)) {
                                        criterioPesquisaTO.setIdEstado(idEstado);
                                    }
                                }
                            });
                            navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("nmEstado", "").observe(getViewLifecycleOwner(), new Observer() {
                                @Override
                                public void onChanged(Object o) {
                                    String nmEstado = (String) o;
                                    if (!"".equals(nmEstado)) {
                                        criterioPesquisaTO.setNmEstado(nmEstado);
                                    }
                                }
                            });
                            navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("idCidade", "").observe(getViewLifecycleOwner(), new Observer() {
                                @Override
                                public void onChanged(Object o) {
                                    String idCidade = (String) o;
                                    if (!"".equals(idCidade)) {
                                        // The region type is set again whenever a city id arrives,
                                        // alongside the city itself.
                                        criterioPesquisaTO.setItemRegiao(RegiaoActivity.ItemRegiao.ESTADO_CIDADE_BAIRRO);
                                        criterioPesquisaTO.setIdCidade(idCidade);
                                    }
                                }
                            });
                            navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("nmCidade", "").observe(getViewLifecycleOwner(), new Observer() {
                                @Override
                                public void onChanged(Object o) {
                                    String nmCidade = (String) o;
                                    if (!"".equals(nmCidade)) {
                                        criterioPesquisaTO.setNmCidade(nmCidade);
                                    }
                                }
                            });
                            navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("nmBairro", "").observe(getViewLifecycleOwner(), new Observer() {
                                @Override
                                public void onChanged(Object o) {
                                    String nmBairro = (String) o;
                                    if (!"".equals(nmBairro)) {
                                        criterioPesquisaTO.setNmBairro(nmBairro);
                                    }
                                }
                            });
                            navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("idBairro", "").observe(getViewLifecycleOwner(), new Observer() {
                                @Override
                                public void onChanged(Object o) {
                                    String idBairro = (String) o;
                                    if (!"".equals(idBairro)) {
                                        criterioPesquisaTO.setIdBairro(idBairro);
                                    }
                                }
                            });
                            navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("bairroLat", "").observe(getViewLifecycleOwner(), new Observer() {
                                @Override
                                public void onChanged(Object o) {
                                    String latBairro = (String) o;
                                    if (!"".equals(latBairro)) {
                                        criterioPesquisaTO.setLatBairro(latBairro);
                                    }
                                }
                            });
                            // Longitude is the only neighbourhood value that refreshes the list,
                            // so the rows redraw once it arrives.
                            navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("bairroLon", "").observe(getViewLifecycleOwner(), new Observer() {
                                @Override
                                public void onChanged(Object o) {
                                    String lonBairro = (String) o;
                                    if (!"".equals(lonBairro)) {
                                        criterioPesquisaTO.setLonBairro(lonBairro);
                                        criterioPesquisaAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                            break;
                        // TODAS blanks the provider type and puts the nao_pode_ser_usado label in
                        // the type and specialty rows, which matches the click guards that block
                        // picking them.
                        case TODAS:
                            criterioPesquisaTO.clearTipoPrestador();
                            criterioPesquisaTO.setDsTipoPrestador(getString(R.string.nao_pode_ser_usado));
                            criterioPesquisaTO.setNmEspecialidade(getString(R.string.nao_pode_ser_usado));
                            criterioPesquisaAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            }
        });

        navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("nmTipoPrestador", "").observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                String name = (String) o;
                if (!"".equals(name)) {
                    // The type name consumes its key, clears the old type, then sets the
                    // description; the id observer below sets the id and refreshes.
                    navController.getCurrentBackStackEntry().getSavedStateHandle().set("nmTipoPrestador", "");
                    criterioPesquisaTO.clearTipoPrestador();
                    criterioPesquisaTO.setDsTipoPrestador(name);
                }
            }
        });

        navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("idTipoPrestador", "").observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                String id = (String) o;
                if (!"".equals(id)) {
                    navController.getCurrentBackStackEntry().getSavedStateHandle().set("idTipoPrestador", "");
                    criterioPesquisaTO.setIdTipoPrestador(id);
                    criterioPesquisaAdapter.notifyDataSetChanged();
                }
            }
        });

        navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("idEspecialidade", "").observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                String id = (String) o;
                if (!"".equals(id)) {
                    // A new specialty id clears the previous specialty first; the name observer
                    // below does the refresh. These keys are not reset to "".
                    criterioPesquisaTO.clearEspecialidade();
                    criterioPesquisaTO.setIdEspecialidade(id);
                }
            }
        });

        // The default is null, so a subspecialty is applied only when one was returned; it is not
        // cleared here when absent.
        navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("paramSubespecialidadeTO", null).observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                SubEspecialidadeTO subEspecialidadeTO = (SubEspecialidadeTO) o;
                if (subEspecialidadeTO != null) {
                    criterioPesquisaTO.setSubEspecialidadeTO(subEspecialidadeTO);
                }
            }
        });

        navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("nmEspecialidade", "").observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                String name = (String) o;
                if (!"".equals(name)) {
                    criterioPesquisaTO.setNmEspecialidade(name);
                    criterioPesquisaAdapter.notifyDataSetChanged();
                }
            }
        });

        navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("nome", "").observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                String name = (String) o;
                if (!"".equals(name)) {
                    // The name consumes its key, so returning to this form later does not reapply
                    // the same name.
                    navController.getCurrentBackStackEntry().getSavedStateHandle().set("nome", "");
                    criterioPesquisaTO.setNmPrestador(name);
                    criterioPesquisaAdapter.notifyDataSetChanged();
                }
            }
        });

        navController.getCurrentBackStackEntry().getSavedStateHandle().getLiveData("qualificacoes_filtros", "").observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                String qualificacoesFiltros = (String) o;
                if (!"".equals(qualificacoesFiltros)) {
                    // The qualifications come back as one string and replace the current value as
                    // a whole.
                    criterioPesquisaTO.setQualificacoes(qualificacoesFiltros);
                    criterioPesquisaAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancel, leaves the criteria and limparFase1
        // untouched.
        if (resultCode == Activity.RESULT_OK) {
            limparFase1 = false;
            // Reverses the ordinal used as the request code; for example, the OPERADORA row's
            // ordinal maps back to OPERADORA.
            ItensPesquisa item = ItensPesquisa.values()[requestCode];

            CriterioPesquisaTO criterioPesquisaTO = criterioPesquisaAdapter.getCriterioPesquisaTO();

            switch (item) {
                case OPERADORA: {
                    // The plan is cleared before the new operator is set, so a plan chosen under
                    // the previous operator does not remain.
                    criterioPesquisaTO.clearPlano();
                    OperadoraGuiaTO planoTO = data.getParcelableExtra("OperadoraGuiaTO.PARAM");
                    criterioPesquisaTO.setIdOperadora(planoTO.getId());
                    criterioPesquisaTO.setNmOperadora(planoTO.getNome());
                    break;
                }
                case PLANO: {
                    criterioPesquisaTO.clearPlano();
                    criterioPesquisaTO.setNmPlano(data.getStringExtra("nmPlano"));
                    criterioPesquisaTO.setIdPlano(data.getStringExtra("idPlano"));
                    break;
                }
                case REGIAO:
                    criterioPesquisaTO.clearRegiao();
                    // Same handling as the region observer, except that every follow-up value
                    // arrives in this single intent instead of under separate keys.
                    final RegiaoActivity.ItemRegiao itemRegiao = (RegiaoActivity.ItemRegiao) data.getSerializableExtra(RegiaoActivity.ItemRegiao.param);
                    criterioPesquisaTO.setItemRegiao(itemRegiao);
                    switch (itemRegiao) {
                        case PROXIMO:
                            ItemDistancia itemDistancia = (ItemDistancia) data.getSerializableExtra(ItemDistancia.param);
                            criterioPesquisaTO.setItemDistancia(itemDistancia);
                            break;
                        case ESTADO_CIDADE_BAIRRO:
                            criterioPesquisaTO.setIdEstado(data.getStringExtra("idEstado"));
                            criterioPesquisaTO.setNmEstado(data.getStringExtra("nmEstado"));
                            criterioPesquisaTO.setIdCidade(data.getStringExtra("idCidade"));
                            criterioPesquisaTO.setNmCidade(data.getStringExtra("nmCidade"));
                            criterioPesquisaTO.setNmBairro(data.getStringExtra("nmBairro"));
                            criterioPesquisaTO.setIdBairro(data.getStringExtra("idBairro"));
                            criterioPesquisaTO.setLatBairro(data.getStringExtra("bairroLat"));
                            criterioPesquisaTO.setLonBairro(data.getStringExtra("bairroLon"));
                            break;
                        case TODAS:
                            criterioPesquisaTO.clearTipoPrestador();
                            criterioPesquisaTO.setDsTipoPrestador(getString(R.string.nao_pode_ser_usado));
                            criterioPesquisaTO.setNmEspecialidade(getString(R.string.nao_pode_ser_usado));
                            break;
                    }
                    break;
                case TIPO:
                    criterioPesquisaTO.clearTipoPrestador();
                    criterioPesquisaTO.setIdTipoPrestador(data.getStringExtra("idTipoPrestador"));
                    criterioPesquisaTO.setDsTipoPrestador(data.getStringExtra("nmTipoPrestador"));
                    break;
                case ESPECIALIDADE:
                    criterioPesquisaTO.clearEspecialidade();
                    criterioPesquisaTO.setIdEspecialidade(data.getStringExtra("idEspecialidade"));
                    criterioPesquisaTO.setNmEspecialidade(data.getStringExtra("nmEspecialidade"));

                    SubEspecialidadeTO subEspecialidadeTO = (SubEspecialidadeTO) data.getSerializableExtra("paramSubespecialidadeTO");
                    // A missing subspecialty extra keeps whatever subspecialty the TO already had.
                    if (subEspecialidadeTO != null) {
                        criterioPesquisaTO.setSubEspecialidadeTO(subEspecialidadeTO);
                    }
                    break;
                case NOME:
                    criterioPesquisaTO.setNmPrestador(data.getStringExtra("nome"));
                    break;
                case QUALIFICACOES:
                    criterioPesquisaTO.setQualificacoes(data.getStringExtra("qualificacoes_filtros"));
                    break;
            }

            // One refresh covers every case above.
            criterioPesquisaAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is tied to this fragment's lifecycle and created enabled, so it replaces
        // the default back action while the fragment is active.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backPress();
            }
        });
    }

    private void backPress() {
        // Uses the same destination and inclusive flag as the up arrow, so back and up lead to the
        // dashboard in the same way.
        Navigation.findNavController(view).popBackStack(R.id.dashboard_fragment, false);
    }
}
