/*
 * Shows a paged list of news posts from the CMS, using a FiltroNoticiaTO taken from the arguments,
 * returned by the filter screen, or built empty. Loading has two steps. refresh() starts
 * ProcessoLoadFiltro, which replaces the stored categories and then sends a local broadcast. The
 * receiver registered in refresh() handles that broadcast by starting ProcessoLoadListaNoticia for
 * the first ten posts, whose fill() sets the adapter and rewrites the local news table. Scroll
 * events go to an EndlessScrollListener that shares the footer ProgressBar and the filter. A tap,
 * or an "idRegistroParam" argument, opens the detail screen with a NoticiaTO.
 */
package br.com.lannevio.noticia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.Navigation;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.noticia.filter.FiltroNoticiaActivity;
import br.com.lannevio.noticia.filter.FiltroNoticiaTO;
import br.com.lannevio.persistencia.dao.NoticiaDAO;
import br.com.lannevio.persistencia.po.NoticiaPO;
import br.com.lannevio.to.NoticiaTO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.widget.ListFragmentBase;
import br.com.tcsistemas.common.string.StringHelper;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

import java.util.List;

public class NoticiaFrag extends ListFragmentBase {

    /**
     * Request code that onActivityResult checks to recognise the filter screen's answer.
     */
    private static final int REQ_FILTER = 200;

    /**
     * Kept so refresh() and onDestroy can unregister the previous receiver before registering a
     * new one or leaving.
     */
    private BroadcastReceiver startLoadNoticia;

    private CustomizacaoCliente customizacaoCliente;
    /**
     * Kept so a later refresh or onDestroy can cancel a task that is still running; the tasks drop
     * their results once cancelled.
     */
    private ProcessoLoadListaNoticia processoLoadListaNoticia;
    private ProcessoLoadFiltro processoLoadFiltro;
    private ProgressBar progressFooter;
    private EndlessScrollListener scrollListener;
    /**
     * onCreateView never leaves this null, but onActivityResult replaces it with whatever object
     * the filter screen returns.
     */
    private FiltroNoticiaTO filtroNoticiaTO;
    private AnalyticsHelper analyticsHelper;

    public NoticiaFrag() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null && getArguments().containsKey("paramFiltroNoticia")) {
            filtroNoticiaTO = (FiltroNoticiaTO) getArguments().getSerializable("paramFiltroNoticia");
        }
        if (filtroNoticiaTO == null) {
            filtroNoticiaTO = new FiltroNoticiaTO();
        }

        customizacaoCliente = new CustomizacaoCliente(getActivity());

        // Must come after the CustomizacaoCliente is created, because actionBar() reads the title
        // from it.
        actionBar();

        analyticsHelper = new AnalyticsHelper(getActivity());
        analyticsHelper.trackScreen(R.string.noticias);

        init(inflater);

        mainView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bg_dark));

        // One spinner serves as the list footer and as the scroll listener's loading indicator.
        progressFooter = new ProgressBar(getActivity());

        // The listener keeps this filter instance; a filter returned through onActivityResult
        // gets a new listener.
        scrollListener = new EndlessScrollListener(getActivity(), progressFooter, filtroNoticiaTO);

        setHasOptionsMenu(true);

        listView.setOnScrollListener(scrollListener);
        listView.setDividerHeight(0);
        listView.setDrawSelectorOnTop(true);
        listView.setBackgroundColor(Color.TRANSPARENT);
        // Passing null data and false for isSelectable makes taps on the spinner row produce no
        // item click. It is added here, before fill() sets any adapter.
        listView.addFooterView(progressFooter, null, false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Opens the detail screen only when the online check passes.
                if (FragmentExtended.isOnlineWithPopup(getActivity(), getFragmentManager())) {
                    Adapter listAdapter = adapterView.getAdapter();
                    NoticiaTO noticiaTO = (NoticiaTO) listAdapter.getItem(position);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("noticiaParamTO", noticiaTO);
                    Navigation.findNavController(mainView).navigate(R.id.action_noticias_fragment_to_detalhe_noticias_fragment, bundle);
                }
            }
        });

        AQuery aQuery = new AQuery(emptyView);
        aQuery.id(R.id.textview_titulo).text(R.string.empty_noticias_text1);
        aQuery.id(R.id.textview_subtitulo).text(R.string.empty_noticias_text2);
        aQuery.id(R.id.image).image(R.drawable.help_news);

        // Atualiza a listview
        showProgress();
        refresh();

        // Deep-link entry that opens one post by id. For example, "42" navigates with a NoticiaTO
        // whose id is 42. "0" and "-3" are ignored, and "abc" throws NumberFormatException, which
        // is caught and logged.
        if (getArguments() != null && getArguments().containsKey("idRegistroParam")) {
            NoticiaTO noticiaTO;
            try {
                String idStr = getArguments().getString("idRegistroParam");
                if (StringHelper.isNotBlank(idStr)) {
                    Integer id = Integer.parseInt(idStr);
                    if (id > 0) {
                        noticiaTO = new NoticiaTO();
                        noticiaTO.setId(id);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("noticiaParamTO", noticiaTO);

                        // Finds the controller through the activity's layoutFrag container, not
                        // through mainView as the click handler does.
                        Navigation.findNavController(getActivity(), R.id.layoutFrag).navigate(R.id.action_noticias_fragment_to_detalhe_noticias_fragment, bundle);
                    }
                }

            } catch (Exception e) {
                LogHelper.log(e);
            }
        }

        return mainView;
    }

    private void actionBar() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.ly_dash_actionbar);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.NOTICIAS));
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow);
            actionBar.show();
        }
    }

    /**
     * When offline, shows a retry dialog that calls refresh() again. The receiver is registered
     * after execute(), but the broadcast cannot come sooner: onPostExecute and
     * LocalBroadcastManager delivery both run later on the main thread, after this method returns.
     */
    @Override
    protected void refresh() {
        if (FragmentExtended.isOnline(getActivity())) {
            if (processoLoadFiltro != null) {
                processoLoadFiltro.cancel(true);
            }
            processoLoadFiltro = new ProcessoLoadFiltro(getActivity());
            processoLoadFiltro.execute();
            if (startLoadNoticia != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(startLoadNoticia);
            }

            startLoadNoticia = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Cancels the previous list task, so only the newest load reaches fill().
                    if (processoLoadListaNoticia != null) {
                        processoLoadListaNoticia.cancel(true);
                    }
                    // Reads the filtroNoticiaTO field when the broadcast arrives, so a filter
                    // replaced in onActivityResult is used.
                    processoLoadListaNoticia = new ProcessoLoadListaNoticia(mainView.getContext(), filtroNoticiaTO) {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            showProgress();
                        }

                        @Override
                        public void fill(List<NoticiaTO> dados) {
                            showListview();
                            // On null, the list is shown but the old adapter and the stored news
                            // stay as they were.
                            if (dados != null) {
                                NoticiaAdapter noticiaAdapter = new NoticiaAdapter(mainView.getContext(), dados);
                                listView.setAdapter(noticiaAdapter);

                                // The local news table is cleared and holds only this first page
                                // afterwards.
                                NoticiaDAO noticiaDAO = new NoticiaDAO(getActivity());
                                noticiaDAO.removeAll();
                                for (NoticiaTO noticiaTO : dados) {
                                    noticiaDAO.create(new NoticiaPO(noticiaTO));
                                }
                            }
                        }
                    };
                    // Offset 0 and ten items, read by the task as params[0] and params[1].
                    processoLoadListaNoticia.execute(0, 10);
                }
            };
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(startLoadNoticia,
                    new IntentFilter(Actions.getRefreshFiltroNoticia()));
        } else {
            AlertAndroid.showRetryDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    refresh();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing true enables the callback at once. Registering it with this fragment as owner
        // ties it to the fragment's lifecycle.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backPress();
            }
        };

        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops listening and cancels both tasks, so no late broadcast or fill() reaches the
        // destroyed fragment.
        if (startLoadNoticia != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(startLoadNoticia);
        }

        if (processoLoadFiltro != null) {
            processoLoadFiltro.cancel(true);
        }

        if (processoLoadListaNoticia != null) {
            processoLoadListaNoticia.cancel(true);
        }

        if (scrollListener != null) {
            scrollListener.setCancel();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Both the filter and search items appear only when the customization enables the news
        // filter.
        if (customizacaoCliente.getShowFiltroNoticia()) {
            inflater.inflate(R.menu.menu_filter, menu);
            inflater.inflate(R.menu.menu_search, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Volta
                backPress();
                return true;

            case R.id.menu_filter:
                final Intent filterIntent = new Intent(getActivity(), FiltroNoticiaActivity.class);
                // Sends the current filter under the same key that onActivityResult reads back.
                filterIntent.putExtra("paramFiltroNoticia", filtroNoticiaTO);
                startActivityForResult(filterIntent, REQ_FILTER);
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // data is read only for a REQ_FILTER result with RESULT_OK. The returned filter replaces
        // the field, and the list loads again with it from its first page.
        if (resultCode == Activity.RESULT_OK && reqCode == REQ_FILTER) {
            // If the extra is absent, the field becomes null. The list task then uses post type
            // "1" with no categories.
            FiltroNoticiaTO filtroReturn = (FiltroNoticiaTO) data.getSerializableExtra("paramFiltroNoticia");
            filtroNoticiaTO = filtroReturn;
            // The old listener is cancelled before it is replaced, so it stops paging with the old
            // filter.
            scrollListener.setCancel();
            scrollListener = new EndlessScrollListener(getActivity(), progressFooter, filtroNoticiaTO);
            listView.setOnScrollListener(scrollListener);
            showProgress();
            refresh();
        }
    }

    /**
     * Passing false keeps the dashboard itself on the stack. Both the system back button and the
     * up arrow use this.
     */
    private void backPress() {
        Navigation.findNavController(mainView).popBackStack(R.id.dashboard_fragment, false);
    }
}
