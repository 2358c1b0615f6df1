/*
 * Builds the contacts screen. It inflates the layout, fills the contact list and the operator row
 * from local DAOs, and starts a ProcessoLoadContato task; a successful result hides the spinner
 * and sends the refresh-contacts local broadcast. When the fragment is opened with an
 * idRegistroParam argument, a receiver registered for that same broadcast looks up that contact
 * and opens ContatoItensActivity, so the jump waits for the load to finish. Shortcut rows are
 * hidden through escondeFuncionalidade, based on user access or visitor settings. An agent stored
 * in shared preferences gets its own tappable card, and onDestroy unregisters the receiver and
 * cancels the task.
 */
package br.com.lannevio.contato;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.Navigation;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.AndroidUtils;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.contato.minhaoperadora.OperadoraActivity;
import br.com.lannevio.contrato.selecionado.ContratoPrefs;
import br.com.lannevio.login.ProcessoLogin;
import br.com.lannevio.login.ProcessoVerificaLogin;
import br.com.lannevio.persistencia.dao.ContatoDAO;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.persistencia.dao.OperadoraDAO;
import br.com.lannevio.persistencia.dao.UsuarioAcessoDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.persistencia.po.ContatoPO;
import br.com.lannevio.persistencia.po.OperadoraPO;
import br.com.lannevio.persistencia.po.UsuarioAcessoPO;
import br.com.lannevio.to.ConfiguracaoTO;
import br.com.lannevio.to.ContatoTO;
import br.com.lannevio.to.OperadoraTO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.widget.AdapterSimpleListView;
import br.com.tcsistemas.common.string.StringHelper;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bradebex.cassi.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Most work runs once in onCreateView. The fields keep the views and helpers that the click
 * listeners and tasks created there use later.
 */
public class ContatoFrag extends FragmentExtended {

    private ListView listViewContato;
    private ListView listViewOperadora;
    private View dividerHeaderContato;
    private View dividerFooterContato;
    private CustomizacaoCliente customizacaoCliente;
    /**
     * Created only when the arguments carry idRegistroParam and null otherwise, which is why
     * onDestroy checks it before unregistering.
     */
    private BroadcastReceiver openContato;
    /**
     * Kept so onDestroy can cancel the background contact load.
     */
    private ProcessoLoadContato processo;
    /**
     * Root of the inflated layout. Anonymous listeners find the NavController through
     * ContatoFrag.this.view rather than their own view parameter. ProcessoImagem and
     * mostrarAgenteRelacionamento reach the agent widgets through it.
     */
    private View view;
    /**
     * Loading indicator. It is hidden either by refreshLocal, when local contacts already exist,
     * or by the task when it loads successfully.
     */
    private View progress;
    private ProcessoVerificaLogin processoVerificaLogin;
    private AnalyticsHelper analyticsHelper;
    private RelativeLayout lyFuncionalidadeChat;
    private RelativeLayout lyFuncionalidadeExpecifica10;

    private BottomNavigationView navigationView;
    private TextView labelRedesSociais;
    private ImageView iconeFacebook;
    private ImageView iconeInstagram;
    private ImageView iconeLinkedin;
    private static final String UPDATE_STATUS_DOWNLOAD_MANUAL = "update.status.download.manual";

    private RelativeLayout lyFuncionalidadeExpecifica18;
    /**
     * Agent image address. mostrarAgenteRelacionamento writes it, turning null into empty, and
     * ProcessoImagem reads it on its background thread, so it must be set before that task is
     * executed.
     */
    String url;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created first because setActionbar reads its title from it, and configRedesSociais,
        // refreshLocal and escondeFuncionalidade all read client parameters from it.
        customizacaoCliente = new CustomizacaoCliente(getActivity());
        setActionbar();
        setHasOptionsMenu(true);
        analyticsHelper = new AnalyticsHelper(getContext());
        analyticsHelper.trackScreen(R.string.contatos);
        // Must be assigned before mostrarAgenteRelacionamento runs, since that method looks up
        // every agent widget through this field.
        view = inflater.inflate(R.layout.ly_contato_new, null, false);

        dividerHeaderContato = view.findViewById(R.id.header_contato);
        dividerFooterContato =  view.findViewById(R.id.footer_contato);

        progress = view.findViewById(R.id.progress);

        // The bottom bar belongs to the host activity, not to this layout. requireActivity()
        // throws if the fragment is detached.
        navigationView = requireActivity().findViewById(R.id.bottom_navigation);

        listViewContato = (ListView) view.findViewById(R.id.listview_contatos);
        listViewContato.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows come from the IconContatoAdapter built in refreshLocal, so the cast expects
                // each item to be a ContatoTO. The whole object is passed serialized under
                // contatoTOParam to the item destination.
                Object menu = parent.getItemAtPosition(position);
                ContatoTO contatoTO = (ContatoTO) menu;
                Bundle args = new Bundle();
                args.putSerializable("contatoTOParam", contatoTO);
                Navigation.findNavController(ContatoFrag.this.view).navigate(R.id.action_contatos_fragment_to_item_contatos_fragment, args);

            }
        });
        listViewOperadora = (ListView) view.findViewById(R.id.listview_operadora);


        // Shows what is already stored locally before the background load runs, so cached contacts
        // appear at once.
        refreshLocal();

        processo = new ProcessoLoadContato(getActivity()) {

            @Override
            protected void onPostExecute(Boolean result) {
                // After onDestroy cancels the task, the fragment may be gone, so no UI is touched.
                if (isCancelled()) {
                    return;
                }
                // Only a true result hides the spinner and broadcasts; a false result leaves the
                // progress view as it was.
                if (result) {
                    ContatoFrag.this.progress.setVisibility(View.GONE);
                    // This broadcast triggers the openContato receiver when one exists. That
                    // receiver is registered later in this same onCreateView call on the main
                    // thread, which is also where onPostExecute is delivered.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Actions.getRefreshContatos()));
                }
            }

        };

        AsynctaskHelper.executeAsyncTask(processo);

        // With idRegistroParam, the fragment waits for refreshed data and then opens that one
        // contact.
        if (getArguments() != null && getArguments().containsKey("idRegistroParam")) {

            openContato = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    ContatoDAO contatoDAO = new ContatoDAO(context);
                    // The id is looked up only when a broadcast arrives, so a contact stored by
                    // the load can be found. If it is still missing, nothing opens. Each later
                    // refresh broadcast while registered repeats the lookup and opens the activity
                    // again.
                    ContatoPO contatoPO = contatoDAO.findByPK(getArguments().getString("idRegistroParam"));
                    if (contatoPO != null) {
                        ContatoTO contatoTO = contatoPO.getContatoTO();

                        // Unlike list taps, which navigate inside the graph, this path starts
                        // ContatoItensActivity with the same contatoTOParam extra.
                        Intent i = new Intent(getActivity(), ContatoItensActivity.class);
                        i.putExtra("contatoTOParam", contatoTO);
                        startActivity(i);
                    }
                }
            };

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(openContato,
                    new IntentFilter(Actions.getRefreshContatos()));
        }
        // mostrar agente de relacionamentos, se existir
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The Agente preference holds JSON. A missing key, blank text or a null parse result all
        // skip mostrarAgenteRelacionamento, so the agent card is never made visible.
        if(sharedPrefs.contains("Agente")) {
            String json = sharedPrefs.getString("Agente", null);
            if(StringHelper.isNotBlank(json)) {
                ProcessoLogin.Agente agente = ProcessoLogin.Agente.fromJson(json);
                if(agente != null) {
                    mostrarAgenteRelacionamento(agente);
                }
            }
        }
        lyFuncionalidadeChat = view.findViewById(R.id.ly_funcionalidade_chat_mosia);
        lyFuncionalidadeExpecifica10 = view.findViewById(R.id.ly_fucionalidade_fale_com_cassi);
        lyFuncionalidadeExpecifica18 = view.findViewById(R.id.ly_fucionalidade_ouvidoria);


        // escondeFuncionalidade returns true when a row must be hidden. Each row is tied to its
        // own functionality id.
        if(escondeFuncionalidade(46)){
            lyFuncionalidadeChat.setVisibility(View.GONE);
        }

        if(escondeFuncionalidade(53)){
            lyFuncionalidadeExpecifica10.setVisibility(View.GONE);
        }

        if(escondeFuncionalidade(68)){
            lyFuncionalidadeExpecifica18.setVisibility(View.GONE);
        }
        labelRedesSociais = view.findViewById(R.id.txt_titulo_redes_sociais);
        iconeFacebook = view.findViewById(R.id.icone_facebook);
        iconeInstagram = view.findViewById(R.id.icone_instagram);
        iconeLinkedin = view.findViewById(R.id.icone_linkedin);

        lyFuncionalidadeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signed-in users go to the chat tab, with the bottom bar selection updated first.
                // Everyone else is sent to the config destination.
                if(isLogado()){
                    navigationView.setSelectedItemId(R.id.chat_fragment);
                    Navigation.findNavController(ContatoFrag.this.view).navigate(R.id.chat_fragment);
                }
                else{
                    Navigation.findNavController(ContatoFrag.this.view).navigate(R.id.config_fragment);
                }

            }
        });

        lyFuncionalidadeExpecifica10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This row navigates without any login check, unlike the chat and ouvidoria rows.
                Navigation.findNavController(ContatoFrag.this.view).navigate(R.id.fale_com_cassi_fragment);
            }
        });

        lyFuncionalidadeExpecifica18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isLogado()){
                    Navigation.findNavController(ContatoFrag.this.view).navigate(R.id.ouvidoria_rn_fragment);
                }
                else{
                    Navigation.findNavController(ContatoFrag.this.view).navigate(R.id.config_fragment);
                }

            }
        });

        // Must run after the social icon views above are looked up, since it attaches listeners to
        // them.
        configRedesSociais();

        return view;
    }

    /**
     * The label and the three profile addresses come from configurator parameters. The label keeps
     * its layout text when its parameter is null, and a null address makes that icon's tap do
     * nothing.
     */
    private void configRedesSociais(){

        if (customizacaoCliente.getParametroConfigurador("cassi_redes_sociais_label") != null)
            labelRedesSociais.setText(customizacaoCliente.getParametroConfigurador("cassi_redes_sociais_label"));

        // Read once here and captured by the listeners, so a parameter change does not reach them
        // until the view is built again.
        String urlFacebook = customizacaoCliente.getParametroConfigurador("cassi_facebook_url");
        String urlInstagram = customizacaoCliente.getParametroConfigurador("cassi_instagram_url");
        String urlLinkedin = customizacaoCliente.getParametroConfigurador("cassi_linkedin_url");

        iconeFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(urlFacebook);
            }
        });

        iconeInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(urlInstagram);
            }
        });

        iconeLinkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(urlLinkedin);
            }
        });
    }

    /**
     * Only null is filtered out. Any other string is parsed and handed to an ACTION_VIEW intent
     * for whichever app handles it.
     */
    private void openUrl(String endereco){
        if (endereco == null)
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(endereco));
        startActivity(intent);
    }

    /**
     * Logged in means GrupoFamiliaDAO.findLogado() returns a record. The DAO is queried on every
     * call, which here means every tap.
     */
    private boolean isLogado() {
        GrupoFamiliaDAO dao = new GrupoFamiliaDAO(getContext());
        if(dao.findLogado() != null)
            return true;

        return false;
    }

    private void setActionbar() {
        // Casts the host to AppCompatActivity. When there is no support action bar, nothing is
        // configured.
        ActionBar actionbar = ((AppCompatActivity) getActivity())
                .getSupportActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.ly_dash_actionbar);

            actionbar.setDisplayShowTitleEnabled(true);

            actionbar.setTitle(customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.CONTATOS));

            // The custom layout is set but custom display is switched off, so the plain text title
            // is what shows.
            actionbar.setDisplayShowCustomEnabled(false);
            // permite voltar
            actionbar.setDisplayHomeAsUpEnabled(true);

            actionbar.setHomeAsUpIndicator(R.drawable.ic_arrow);

            actionbar.show();
        }
    }

    // colocado intecepto no click do item de menu do action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow enabled in setActionbar arrives as android.R.id.home and pops this
            // destination off the navigation back stack.
            case android.R.id.home:
                Navigation.findNavController(view).popBackStack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null unless the idRegistroParam branch ran.
        if (openContato != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(openContato);
        }
        if (processo != null) {
            // Interrupts the load if it is still running; the isCancelled check in onPostExecute
            // guards the result path.
            processo.cancel(true);
        }
    }


    /**
     * Fills the agent card. The name, e-mail and both phone fields are each hidden when blank, and
     * the title falls back to a string resource. The click handler offers only the non-blank
     * channels.
     */
    private void mostrarAgenteRelacionamento(final ProcessoLogin.Agente agente) {

        final TextView titulo = view.findViewById(R.id.agente_relac_titulo);
        if(StringHelper.isNotBlank(agente.getTituloApresentacao()))
            titulo.setText(agente.getTituloApresentacao());
        else
            titulo.setText(R.string.meu_agente_relacionamentos);

        TextView nome = view.findViewById(R.id.agente_relac_nome);
        if(StringHelper.isNotBlank(agente.getNome())) {
            nome.setText(agente.getNome());
        } else {
            nome.setVisibility(View.GONE);
        }

        TextView email = view.findViewById(R.id.agente_relac_email);
        if(StringHelper.isNotBlank(agente.getEmail())) {
            email.setText(agente.getEmail());
        } else {
            email.setVisibility(View.GONE);
        }
        TextView tel1 = view.findViewById(R.id.agente_relac_tel1);
        if(StringHelper.isNotBlank(agente.getTelefone1())) {
            tel1.setText(agente.getTelefone1());
        } else {
            tel1.setVisibility(View.GONE);
        }
        TextView tel2 = view.findViewById(R.id.agente_relac_tel2);
        if(StringHelper.isNotBlank(agente.getTelefone2())) {
            tel2.setText(agente.getTelefone2());
        } else {
            tel2.setVisibility(View.GONE);
        }
        // The spacer shows only when both phones are present. For example, tel1 set and tel2 blank
        // hides it.
        if(StringHelper.isNotBlank(agente.getTelefone1()) && StringHelper.isNotBlank(agente.getTelefone2())) {
            view.findViewById(R.id.espacador).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.espacador).setVisibility(View.GONE);
        }

        AQuery aq = new AQuery(view);
        url = agente.getImagem();
        // Null becomes empty so that AQuery, the isNotBlank check below and ProcessoImagem all see
        // a string.
        if (url == null)
            url = "";

        ImageOptions options = new ImageOptions();
        // Memory cache is off and file cache is on. The placeholder drawable is the fallback
        // AQuery uses when it gets no image.
        options.memCache = false;
        options.fileCache = true;
        options.fallback = R.drawable.placeholder_agente;

        aq.id(R.id.agente_relac_imagem).progress(R.id.agente_relac_progress).image(url, options);

        if(StringHelper.isNotBlank(url)) {
            // A second load of the same address through OkHttp. When it succeeds, ProcessoImagem
            // replaces whatever AQuery put in the image view.
            new ProcessoImagem().execute();
        }

        View agenteLayout = view.findViewById(R.id.agente_relac_layout);
        agenteLayout.setVisibility(View.VISIBLE);
        agenteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Counts the usable channels. More than one shows a chooser dialog, exactly one is
                // used directly, and zero makes the tap do nothing.
                int opcoes = 0;
                if(StringHelper.isNotBlank(agente.getTelefone1()))
                    opcoes++;
                if(StringHelper.isNotBlank(agente.getTelefone2()))
                    opcoes++;
                if(StringHelper.isNotBlank(agente.getEmail()))
                    opcoes++;

                if(opcoes > 1) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    List<String> opcoesLabel = new ArrayList<>();
                    // Labels and callbacks are appended in the same order under the same
                    // conditions, so the dialog's which index picks the matching callback. For
                    // example, tel1 blank with tel2 and e-mail set gives index 0 for tel2 and
                    // index 1 for e-mail.
                    final List<Handler.Callback> opcoesCallback = new ArrayList<>();

                    if(StringHelper.isNotBlank(agente.getTelefone1())) {
                        opcoesLabel.add(getContext().getString(R.string.ligar) + " " + agente.getTelefone1());
                        opcoesCallback.add(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                // Handler.Callback serves only as a no-argument action holder
                                // here: it receives a null message and its return value is
                                // ignored.
                                FragmentExtended.precall(agente.getTelefone1(), (Activity) getContext());
                                return false;
                            }
                        });
                    }
                    if(StringHelper.isNotBlank(agente.getTelefone2())) {
                        opcoesLabel.add(getContext().getString(R.string.ligar) + " " + agente.getTelefone2());
                        opcoesCallback.add(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                FragmentExtended.precall(agente.getTelefone2(), (Activity) getContext());
                                return false;
                            }
                        });
                    }
                    if(StringHelper.isNotBlank(agente.getEmail())) {
                        opcoesLabel.add(getContext().getString(R.string.enviar_e_mail));
                        opcoesCallback.add(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                FragmentExtended.sendEmail(new String[]{agente.getEmail()}, null, null, (Activity) getContext());
                                return false;
                            }
                        });
                    }

                    builder.setTitle(R.string.escolha_como).setItems(opcoesLabel.toArray(new String[opcoesLabel.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            opcoesCallback.get(which).handleMessage(null);
                        }
                    });
                    builder.create().show();
                } else if (opcoes == 1) {
                    // so aparece se tiver algum valor (tel1, tel2 ou email)
                    if (StringHelper.isNotBlank(agente.getTelefone1())) {
                        // Checked in the same priority as the dialog order: tel1, then tel2,
                        // otherwise the e-mail must be the single channel.
                        FragmentExtended.precall(agente.getTelefone1(), (Activity)getContext());
                    } else if (StringHelper.isNotBlank(agente.getTelefone2())) {
                        FragmentExtended.precall(agente.getTelefone2(), (Activity)getContext());
                    } else {
                        FragmentExtended.sendEmail(new String[]{agente.getEmail()}, null, null, (Activity) getContext());
                    }
                }

            }
        });

        // The separators around the card are shown only once an agent is displayed.
        view.findViewById(R.id.header_agente).setVisibility(View.VISIBLE);
        view.findViewById(R.id.footer_agente).setVisibility(View.VISIBLE);

    }

    /**
     * Populates both lists from the local database. It does nothing when the fragment has no
     * activity, and is called from onCreateView before the background task starts.
     */
    private void refreshLocal() {
        if (getActivity() != null) {
            ContatoDAO contatoDAO = new ContatoDAO(getActivity());
            List<ContatoPO> lista = contatoDAO.findAll();
            List<Iconable> listaTO = new ArrayList<Iconable>();
            // Each item becomes a ContatoTO typed as Iconable for IconContatoAdapter; list taps
            // later cast it back to ContatoTO.
            for (ContatoPO po : lista) {
                listaTO.add(po.getContatoTO());
            }
            // With no stored contacts, the list and its dividers are hidden and the progress view
            // stays up for the background task to clear.
            if (listaTO.isEmpty()) {
                listViewContato.setVisibility(View.GONE);
                dividerHeaderContato.setVisibility(View.GONE);
                dividerFooterContato.setVisibility(View.GONE);
            } else {
                IconContatoAdapter adapter = new IconContatoAdapter(getContext(), listaTO);
                // Linhas acima/abaixo da lista de contatos
                dividerHeaderContato.setVisibility(View.VISIBLE);
                dividerFooterContato.setVisibility(View.VISIBLE);

                listViewContato.setVisibility(View.VISIBLE);
                listViewContato.setAdapter(adapter);
                // Local data is enough to drop the spinner, even before the background load
                // returns.
                progress.setVisibility(View.GONE);
            }

            OperadoraDAO dao = new OperadoraDAO(getActivity());
            OperadoraPO po = dao.find();
            // Without a stored operator record, the operator list gets no adapter.
            if (po != null) {

                OperadoraTO operadora = po.getOperadoraTO();

                List<AdapterSimpleListView.ItemAdapterListener> operadoraList = new ArrayList<>();

                // One row with the client's operator label and the trade name. Its own listener
                // navigates to minha_operadora, and the adapter is also registered as the list's
                // item click listener.
                operadoraList.add(new AdapterSimpleListView.ItemAdapterListener(
                        customizacaoCliente.getLabelMinhaOperadora(),
                        operadora.getNome_fantasia(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Navigation.findNavController(ContatoFrag.this.view).navigate(R.id.minha_operadora);
                    }
                }));
                AdapterSimpleListView adapter2 = new AdapterSimpleListView(getContext(), operadoraList);

                listViewOperadora.setAdapter(adapter2);
                listViewOperadora.setOnItemClickListener(adapter2);
                AndroidUtils.setListViewHeightBasedOnChildren(listViewOperadora);
            }

            AndroidUtils.setListViewHeightBasedOnChildren(listViewContato);

        }
    }

    /**
     * Returns true when the given functionality must be hidden. With a stored user, access rows
     * decide: a missing row or one flagged fgOcultar hides it. Without a user, only a dashboard
     * item with a matching id and the visitor-hide flag hides it, so an id absent from the
     * dashboard stays visible.
     */
    private boolean escondeFuncionalidade(Integer idFuncionalidade) {

        // Fetched up front but read only in the visitor branch.
        List<ConfiguracaoTO.DashboardItem> listaDashboardItem = customizacaoCliente.getNovoDashBoard();

        UsuarioDAO usuarioDAO = new UsuarioDAO(getActivity());

        if (usuarioDAO.findUsuario() != null) {
            UsuarioAcessoDAO usuarioAcessoDAO = new UsuarioAcessoDAO(getContext());

            String contratoSelecionado = null;
            // The contract-scoped lookup applies only when contract selection is enabled and a
            // selected contract code is stored.
            if (customizacaoCliente.getUtilizacaSelecaoContratos())
                contratoSelecionado = ContratoPrefs.getCdContratoSelecionado(getContext());

            UsuarioAcessoPO usuarioAcesso;
            if (contratoSelecionado != null)
                usuarioAcesso = usuarioAcessoDAO.findByFuncionalidadeContrato(contratoSelecionado, idFuncionalidade);
            else
                usuarioAcesso = usuarioAcessoDAO.findByFuncionalidade(idFuncionalidade);

            // For a signed-in user, a missing access row counts as hidden, the opposite of the
            // visitor default.
            if (usuarioAcesso == null)
                return true;

            if (usuarioAcesso.getUsuarioAcessoTO().isFgOcultar()) {
                return true;
            }

        } else {
            // usuario deslogado: esconde o que estiver marcado para visitante
            for(ConfiguracaoTO.DashboardItem item : listaDashboardItem) {
                if(item.getId() == idFuncionalidade.intValue()) {
                    if(item.isEscondeParaVisitante()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Downloads the agent image from url with OkHttp off the main thread and, on success, puts it
     * into the agent image view.
     */
    class ProcessoImagem extends AsyncTask<Void, String, Boolean> {
        Drawable drawable;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A new client is built per run, and try-with-resources closes the response after
                // the stream is decoded. Any exception is logged and reported as false, and a body
                // that decodes to a null drawable also yields false.
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                try (Response response = client.newCall(request).execute()) {
                    InputStream is = response.body().byteStream();
                    drawable = Drawable.createFromStream(is, null);
                }
            } catch (Exception e) {
                LogHelper.log(e);
                return false;
            }
            return drawable != null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if(success) {
                // Runs on the main thread, so view access through AQuery is allowed. On false, the
                // image or fallback loaded by AQuery stays in place.
                AQuery aq = new AQuery(view);

                // On success this hides R.id.agente_relac_progress and sets the downloaded drawable.
                aq.id(R.id.agente_relac_progress).invisible();
                aq.id(R.id.agente_relac_imagem).image(drawable);
            }
        }
    }

    /**
     * Operator lookup whose result either shows an error dialog through the inherited builder or
     * binds a one-row operator list. Tapping that row records an analytics event and starts
     * OperadoraActivity.
     */
    class ProcessoNomeOperadora extends ProcessoOperadora {


        public ProcessoNomeOperadora(Context context) {
            super(context);
        }

        @Override
        protected void onPostExecute(OperadoraTO response) {
            // Here progress resolves to the inherited ProcessoOperadora member, which shadows the
            // fragment's progress view; likewise builder and context are inherited.
            progress.dismiss();
            // A null response means the lookup failed, so the erro_na_busca alert is shown and
            // nothing is bound.
            if (response == null) {
                this.builder.setIcon(android.R.drawable.ic_dialog_alert);
                this.builder.setMessage(context.getResources().getString(
                        R.string.erro_na_busca));
                this.builder.setPositiveButton(R.string.ok, null);
                this.builder.create().show();
                return;
            } else {

                List<AdapterSimpleListView.ItemAdapterListener> telFullList= new ArrayList<>();

                // Fragment members are reached with ContatoFrag.this because this subclass has its
                // own progress and context.
                final AQuery aQuery = new AQuery(ContatoFrag.this.view);
                telFullList.add(new AdapterSimpleListView.ItemAdapterListener(ContatoFrag.this.customizacaoCliente.getLabelMinhaOperadora(),
                        response.getNome_fantasia(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContatoFrag.this.analyticsHelper.trackButton(R.string.minha_operadora, AnalyticsHelper.CategoriaTracker.CONTATO);
                        Intent it = new Intent(ContatoFrag.this.getActivity(), OperadoraActivity.class);
                        ContatoFrag.this.startActivity(it);

                    }
                }));

                AdapterSimpleListView adapter = new AdapterSimpleListView(ContatoFrag.this.getContext(), telFullList);
                aQuery.id(R.id.listViewOperadora).adapter(adapter).itemClicked(adapter);
            }
        }

    }
}
