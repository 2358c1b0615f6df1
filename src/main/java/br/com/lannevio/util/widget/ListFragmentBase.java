package br.com.lannevio.util.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bradebex.cassi.R;

/**
 * Modelo das telas de lista: carregando, lista (ou a view de lista vazia) e sem conexão.
 * O layout de getLayout() tem a ListView em @android:id/list e, opcionais, a view vazia em
 * @android:id/empty, o carregando em @id/progress, a view sem conexão em @id/layout_offline (com o
 * botão @id/button_tente_novamente) e o SwipeRefreshLayout em @id/swipe_refresh.
 */
public abstract class ListFragmentBase extends ListFragmentModelo<ListView> {

    protected View offlineView;
    protected SwipeRefreshLayout mSwipeRefresh;

    private BroadcastReceiver onConnectReceiver;

    @Override
    protected int getLayout() {
        return R.layout.ly_list_fragment_base;
    }

    /**
     * Infla o layout e localiza as views; deve ser chamado em onCreateView antes de usá-las.
     */
    @Override
    protected void init(LayoutInflater inflater) {
        super.init(inflater);
        offlineView = mainView.findViewById(R.id.layout_offline);
        mSwipeRefresh = mainView.findViewById(R.id.swipe_refresh);

        // A ListView alterna sozinha entre os itens e a view vazia quando o adapter muda.
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }
        if (offlineView != null) {
            View tenteNovamente = offlineView.findViewById(R.id.button_tente_novamente);
            if (tenteNovamente != null) {
                tenteNovamente.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isOnlineWithPopup(getActivity(), getFragmentManager())) {
                            conexaoVoltou();
                        }
                    }
                });
            }
        }
    }

    /**
     * Mostra só o carregando.
     */
    @Override
    protected void showProgress() {
        super.showProgress();
        visibilidade(offlineView, View.GONE);
    }

    /**
     * Mostra a lista, ou a view vazia enquanto o adapter não tiver itens.
     */
    protected void showListview() {
        visibilidade(progress, View.GONE);
        visibilidade(offlineView, View.GONE);
        ListAdapter adapter = listView.getAdapter();
        boolean vazia = adapter == null || adapter.isEmpty();
        if (vazia && emptyView != null) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            visibilidade(emptyView, View.GONE);
        }
    }

    /**
     * Sem conexão: mostra a view offline e recarrega sozinho quando a rede voltar.
     */
    protected void waitConnection() {
        visibilidade(progress, View.GONE);
        visibilidade(listView, View.GONE);
        visibilidade(emptyView, View.GONE);
        visibilidade(offlineView, View.VISIBLE);

        if (onConnectReceiver == null && getActivity() != null) {
            onConnectReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (isOnline(getActivity())) {
                        conexaoVoltou();
                    }
                }
            };
            ContextCompat.registerReceiver(getActivity(), onConnectReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private void conexaoVoltou() {
        pararDeOuvirRede();
        showProgress();
        refresh();
    }

    private void pararDeOuvirRede() {
        if (onConnectReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(onConnectReceiver);
        }
        onConnectReceiver = null;
    }

    @Override
    public void onDestroy() {
        pararDeOuvirRede();
        super.onDestroy();
    }
}
