/*
 * Lists the boletos for the record returned by GrupoFamiliaDAO.findLogado. onCreateView sets up
 * the action bar, empty view and footer, then refresh() starts a Processo task. In the background,
 * Processo builds query parameters from the stored login, calls the server and parses the reply
 * into a RetornoMensageriaWS. Back on the main thread, onPostExecute binds the list, footer,
 * header and warning banner. A tapped row, or the row matching idRegistro after loading, goes
 * through abrirDetalheBoleto, which picks a payment form if needed and navigates to the detail
 * screen.
 */
package br.com.lannevio.boleto;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.navigation.Navigation;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OperadoraTP;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.login.LoginTO;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.to.CriticaMensageriaTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoMensageriaWS;
import br.com.lannevio.util.widget.ListFragmentBase;
import br.com.tcsistemas.common.string.StringHelper;

import com.androidquery.AQuery;
import com.fasterxml.jackson.databind.JavaType;
import com.bradebex.cassi.R;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListBoletoFragment extends ListFragmentBase {

    protected final static String TAG = "listBoleto";
    /**
     * Bundle key for the chosen FormaPagamentoTO, passed alongside BoletoTO.PARAM.
     */
    protected final static String TAG_TIPO_FORMA_PAGAMENTO = "tipoFormaPagamento";
    protected CustomizacaoCliente customizacaoCliente;
    /**
     * Id to open automatically once the list loads; it is cleared on the first match, so later
     * refreshes do not reopen it.
     */
    private String idRegistro = null;
    /**
     * The single current load task; refresh and onDestroy cancel it.
     */
    private Processo processo;
    private View viewFooter;

    @Override
    protected int getLayout() {
        return R.layout.ly_listagem_boleto;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        init(inflater);

        new AnalyticsHelper(getActivity()).trackScreen("List boleto");
        customizacaoCliente = new CustomizacaoCliente(getActivity());
        // Boleto a abrir direto (banner, push): o id chega em "idRegistroParam"
        if (getArguments() != null) {
            idRegistro = getArguments().getString("idRegistroParam");
        }

        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setCustomView(R.layout.ly_dash_actionbar);
            supportActionBar.setDisplayShowTitleEnabled(true);
            supportActionBar.setTitle(customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.FINANCEIRO));
            supportActionBar.setDisplayShowCustomEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow);
            supportActionBar.show();
        }

        setHasOptionsMenu(true);

        // Rows open only when FragmentExtended.isOnlineWithPopup reports online. The footer is
        // added as non-selectable, so clicks reach only BoletoTO rows and the cast holds.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (FragmentExtended.isOnlineWithPopup(getActivity(), getFragmentManager())) {
                abrirDetalheBoleto((BoletoTO) parent.getAdapter().getItem(position));
            }
        });

        // Empty-state content: an illustration plus title and subtitle strings.
        AQuery query = new AQuery(emptyView);
        query.id(cl.json.R.id.image).image(R.drawable.help_bill_empty);
        query.id(R.id.textview_titulo).text(R.string.boleto_empty_title);
        query.id(R.id.textview_subtitulo).text(R.string.boleto_empty_subtitle);

        refresh();

        // Inflated after refresh() has started; this still works because onPostExecute, which
        // reads viewFooter, runs later on the main thread.
        viewFooter = inflater.inflate(R.layout.ly_footer_listagem_boleto, null);
        // isSelectable false keeps the footer out of item clicks; each load in onPostExecute
        // decides whether it is shown.
        listView.addFooterView(viewFooter, null, false);

        listView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bg_dark));

        return mainView;
    }

    @Override
    protected void refresh() {
        // Cancels a still-running load so its onPostExecute skips the UI work, then starts a fresh
        // task through AsynctaskHelper.
        if (processo != null) {
            processo.cancel(true);
        }
        processo = new Processo();
        AsynctaskHelper.executeAsyncTask(processo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps a pending load from touching views after the fragment is destroyed.
        if (processo != null) {
            processo.cancel(true);
        }
    }

    class Processo extends AsyncTask<Void, String, Boolean> {

        /**
         * Set only on the success path of doInBackground, and read only when success is true.
         */
        private RetornoMensageriaWS<BoletoTO, CriticaMensageriaTO> retornoWS;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // When offline, no request is made and the result is false.
                if (FragmentExtended.isOnline(getActivity())) {

                    try {

                        @SuppressWarnings("unchecked")
                        JavaType type = ProcessoConfiguracao.mapper.getTypeFactory().constructParametricType(RetornoMensageriaWS.class, BoletoTO.class, CriticaMensageriaTO.class);
                        String idOperadora = customizacaoCliente.getIdOperadora();

                        GrupoFamiliaTO grupoFamiliaTOLogado = new GrupoFamiliaDAO(getContext()).findLogado();

                        // Parameters: the operator id, the login as matricula, and the internal
                        // system id, read by parsing the stored login JSON into LoginTO.
                        Map<String, String> params = new HashMap<>();
                        params.put("id_operadora", idOperadora);
                        OperadoraTP parseByCodigo = OperadoraTP.parseByCodigo(idOperadora);
                        params.put("matricula", grupoFamiliaTOLogado.getLoginTO().getLOGIN());
                        params.put("id_sistema_interno", ProcessoConfiguracao.mapper.readValue(grupoFamiliaTOLogado.getJsonRetornoLogin(), LoginTO.class).getID_SISTEMA_INTERNO());

                        // Algumas operadoras usam a matrícula do grupo familiar no lugar do login
                        if (parseByCodigo != null) {
                            // When parseByCodigo returns null, the switch is skipped and matricula
                            // keeps the login value.
                            switch (parseByCodigo) {
                                case UNIMED_VS:
                                case SAO_BERNARDO:
                                    params.put("matricula", grupoFamiliaTOLogado.getMatricula());
                                    break;
                                default:
                                    break;
                            }
                        }


                        // GET to the customization's base boleto URL plus "listar", tagged
                        // "listBoleto" in RequestHelper.
                        String url = customizacaoCliente.getUrlBaseBoleto() + "listar";
                        String jsonResult = new RequestHelper(getContext()).get("listBoleto", url, params);
                        this.retornoWS = ProcessoConfiguracao.mapper.readValue(jsonResult, type);

                        return true;
                    } catch (UnknownHostException e) {
                        LogHelper.log(e);
                    }
                }
            } catch (Exception e) {
                // Any other failure, such as a JSON parse error, is logged. This path and the
                // UnknownHostException path both end in false, which makes onPostExecute offer a
                // retry.
                LogHelper.log(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // A cancelled task leaves the screen untouched, so an older load never overwrites a
            // newer one.
            if (!isCancelled()) {
                if (success) {
                    // A reply whose status is false shows its critica list but still renders
                    // whatever data it carries.
                    if (!retornoWS.getStatus()) {
                        AlertAndroid.showCriticaDialog(getContext(), retornoWS.getCriticaList());
                    }


                    showListview();
                    // Null or empty data becomes an immutable empty list, so the adapter always
                    // receives a list.
                    List<BoletoTO> list = Collections.emptyList();
                    if (retornoWS.getData() != null && !retornoWS.getData().isEmpty()) {
                        list = retornoWS.getData();
                    }
                    ListBoletoAdapter adapter = new ListBoletoAdapter(getActivity(), list);
                    listView.setAdapter(adapter);

                    // The footer appears only when the server sends a non-blank message and the
                    // customization enables it. Otherwise it is hidden, which also clears a footer
                    // shown by an earlier load.
                    if (StringHelper.isNotBlank(retornoWS.getMensagem())
                            && customizacaoCliente.getUtilizaRodapeListagemBoleto()) {
                        viewFooter.setVisibility(View.VISIBLE);
                        TextView textViewRodape = viewFooter.findViewById(R.id.textview_rodape);

                        textViewRodape.setText(retornoWS.getMensagem());
                    } else {
                        viewFooter.setVisibility(View.GONE);
                    }

                    // For example, with idRegistro "42", the loaded boleto whose id is "42" has
                    // its detail opened once and idRegistro becomes null.
                    for (BoletoTO boleto : list) {
                        if (idRegistro != null && idRegistro.equals(boleto.getIdBoleto())) {
                            idRegistro = null;
                            abrirDetalheBoleto(boleto);
                            break;
                        }
                    }

                    // Each successful load reveals the header and the divider, which is tinted
                    // with the theme font color at 0.7.
                    View layoutHeader = mainView.findViewById(R.id.layout_header);
                    layoutHeader.setVisibility(View.VISIBLE);

                    View view2 = mainView.findViewById(R.id.view_dividir_20);
                    view2.setBackgroundColor(customizacaoCliente.getFontColorTheme(0.7f));
                    view2.setVisibility(View.VISIBLE);

                    View layoutWarning = mainView.findViewById(R.id.layout_warning);

                    // The banner shows only for non-blank dataAlerta, rendered as HTML. Its open
                    // button goes to contatos_fragment, and cancel hides both the banner and the
                    // divider. A blank dataAlerta leaves the banner as it was.
                    if (StringHelper.isNotBlank(retornoWS.getDataAlerta())) {
                        layoutWarning.setVisibility(View.VISIBLE);
                        layoutWarning.setBackgroundColor(customizacaoCliente.getFontColorTheme(0.8f));

                        View button = layoutWarning.findViewById(R.id.button_abrir);
                        button.setOnClickListener(v -> Navigation.findNavController(mainView).navigate(R.id.contatos_fragment));

                        layoutWarning.findViewById(R.id.button_cancelar).setOnClickListener(view -> {
                            layoutWarning.setVisibility(View.GONE);
                            view2.setVisibility(View.GONE);
                        });

                        TextView textView = layoutWarning.findViewById(R.id.textview_warning);
                        textView.setText(Html.fromHtml(retornoWS.getDataAlerta()));
                    }

                } else {
                    // The retry dialog calls refresh(), which starts a new task.
                    AlertAndroid.showRetryDialog(getActivity(), (dialog, which) -> refresh());
                }
            }
        }

    }

    /**
     * Always passes the BoletoTO under BoletoTO.PARAM. With two or more payment forms, a dialog
     * lists their descriptions; for example, with three forms, tapping the second puts index 1
     * under TAG_TIPO_FORMA_PAGAMENTO. With exactly one form it is added without asking, and with
     * none the detail screen opens without it.
     */
    protected void abrirDetalheBoleto(BoletoTO boletoTO) {
        List<FormaPagamentoTO> formaPagamentoList = boletoTO.getFormaPagamentoList();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BoletoTO.PARAM, boletoTO);

        if (formaPagamentoList != null && formaPagamentoList.size() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setTitle("Selecione o emissor do boleto" + "");

            String[] strings = new String[formaPagamentoList.size()];
            for (int i = 0; i < formaPagamentoList.size(); i++) {
                strings[i] = formaPagamentoList.get(i).getDescricao();
            }

            // The listener captures the bundle and completes it only when an item is chosen;
            // dismissing the dialog navigates nowhere.
            builder.setItems(strings, (dialog, which) -> {
                bundle.putSerializable(TAG_TIPO_FORMA_PAGAMENTO, (Serializable) formaPagamentoList.get(which));
                Navigation.findNavController(mainView).navigate(R.id.action_list_boletos_fragment_to_detalhe_boleto_fragment, bundle);
            });

            builder.create().show();

        } else {

            if (formaPagamentoList != null && formaPagamentoList.size() == 1) {
                bundle.putSerializable(TAG_TIPO_FORMA_PAGAMENTO, (Serializable) formaPagamentoList.get(0));
            }

            Navigation.findNavController(mainView).navigate(R.id.action_list_boletos_fragment_to_detalhe_boleto_fragment, bundle);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreateView pops this screen off the navigation back stack.
        if (item.getItemId() == android.R.id.home) {
            Navigation.findNavController(mainView).popBackStack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
