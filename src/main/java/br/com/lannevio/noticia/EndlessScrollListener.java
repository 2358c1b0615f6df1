package br.com.lannevio.noticia;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import br.com.lannevio.noticia.filter.FiltroNoticiaTO;
import br.com.lannevio.persistencia.dao.NoticiaDAO;
import br.com.lannevio.persistencia.po.NoticiaPO;
import br.com.lannevio.to.NoticiaTO;

import java.util.List;

/**
 * Loads the next page of news when the list is scrolled to its end and appends it to the list's
 * NoticiaAdapter and to the local news table. A page shorter than a full one ends the paging.
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {

    private static final int ITENS_POR_PAGINA = 10;

    private final Activity activity;
    private final ProgressBar footer;
    private final FiltroNoticiaTO filtroNoticiaTO;

    private ProcessoLoadListaNoticia processo;
    private NoticiaAdapter adapterAtual;
    private boolean fim;
    private boolean cancelado;

    public EndlessScrollListener(Activity activity, ProgressBar footer, FiltroNoticiaTO filtroNoticiaTO) {
        this.activity = activity;
        this.footer = footer;
        this.filtroNoticiaTO = filtroNoticiaTO;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ListAdapter adapter = view.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof NoticiaAdapter)) {
            footer.setVisibility(View.GONE);
            return;
        }
        final NoticiaAdapter noticiaAdapter = (NoticiaAdapter) adapter;
        // A new adapter is a list loaded again from its first page.
        if (noticiaAdapter != adapterAtual) {
            adapterAtual = noticiaAdapter;
            fim = false;
        }
        int carregadas = noticiaAdapter.getCount();
        // Only full pages can have another one after them.
        boolean semMais = fim || carregadas == 0 || carregadas % ITENS_POR_PAGINA != 0;
        footer.setVisibility(semMais ? View.GONE : View.VISIBLE);
        if (cancelado || semMais || processo != null || firstVisibleItem + visibleItemCount < totalItemCount) {
            return;
        }
        processo = new ProcessoLoadListaNoticia(activity, filtroNoticiaTO) {
            @Override
            public void fill(List<NoticiaTO> dados) {
                processo = null;
                if (dados.size() < ITENS_POR_PAGINA && noticiaAdapter == adapterAtual) {
                    fim = true;
                    footer.setVisibility(View.GONE);
                }
                NoticiaDAO noticiaDAO = new NoticiaDAO(activity);
                for (NoticiaTO noticiaTO : dados) {
                    noticiaDAO.create(new NoticiaPO(noticiaTO));
                }
                noticiaAdapter.addAll(dados);
            }
        };
        processo.execute(carregadas, ITENS_POR_PAGINA);
    }

    /**
     * Stops the paging: a running load is cancelled and no other starts.
     */
    public void setCancel() {
        cancelado = true;
        if (processo != null) {
            processo.cancel(true);
        }
    }
}
