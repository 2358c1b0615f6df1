/*
 * Shows the stored inbox messages as a list. The activity takes its title from the client
 * customization and hosts Frag. Frag rebuilds the adapter from InboxDAO.findAll when its view is
 * created and again on each swipe-to-refresh. Each row shows the message text with its status icon
 * on the first line, and the send date in the device's date format on the second.
 */
package br.com.lannevio.inbox;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.androidlib.widget.ListBaseAdapter;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.InboxST;
import br.com.lannevio.persistencia.dao.InboxDAO;
import br.com.lannevio.to.InboxTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.widget.ListFragmentBase;

import com.bradebex.cassi.R;

/**
 * Caixa de entrada (INBOX): as mensagens guardadas pelo InboxDAO (boas-vindas e diretas), cada uma
 * com o ícone da sua situação (InboxST).
 */
public class InboxActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        return new CustomizacaoCliente(this).getTituloFuncionalidade(FuncionalidadeTP.INBOX);
    }

    @Override
    public Fragment getFragment() {
        return new Frag();
    }

    public static class Frag extends ListFragmentBase {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            init(inflater);
            if (mSwipeRefresh != null) {
                // mSwipeRefresh and mainView are set by init, so init must run before this; the
                // listener is attached only when init produced a swipe container.
                mSwipeRefresh.setOnRefreshListener(this::refresh);
            }
            refresh();
            return mainView;
        }

        @Override
        protected void refresh() {
            // Reads every message again and replaces the whole adapter instead of updating the old
            // one, so each refresh shows what the database holds now.
            listView.setAdapter(new ListBaseAdapter<InboxTO>(getActivity(), new InboxDAO(getActivity()).findAll()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Reuses the recycled row when the list offers one and inflates the two-line
                    // layout only when it does not.
                    View view = convertView != null ? convertView
                            : LayoutInflater.from(context).inflate(R.layout.ly_item_listagem_2_linhas_invertido, parent, false);
                    InboxTO inboxTO = getItem(position);
                    TextView mensagem = view.findViewById(R.id.textView1);
                    mensagem.setText(inboxTO.getMensagem());
                    // The status icon goes to the left of the text; the zeros leave the top, right
                    // and bottom drawables empty.
                    mensagem.setCompoundDrawablesWithIntrinsicBounds(InboxST.getImageStatus(inboxTO), 0, 0, 0);
                    ((TextView) view.findViewById(R.id.textView2)).setText(inboxTO.getDtEnvio() != null
                            ? DateFormat.getDateFormat(context).format(inboxTO.getDtEnvio()) : null);
                    return view;
                }
            });
            if (mSwipeRefresh != null) {
                // Stops the spinner after the new adapter is set, whether the refresh came from a
                // swipe or from onCreateView.
                mSwipeRefresh.setRefreshing(false);
            }
            showListview();
        }
    }
}
