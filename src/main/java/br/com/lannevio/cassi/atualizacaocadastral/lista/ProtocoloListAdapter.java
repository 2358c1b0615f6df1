package br.com.lannevio.cassi.atualizacaocadastral.lista;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.lannevio.androidlib.widget.ListBaseAdapter;
import br.com.lannevio.cassi.atualizacaocadastral.to.ProtocoloTO;
import br.com.tcsistemas.common.date.DataHelper;

import com.bradebex.cassi.R;

import java.util.List;

/**
 * Linhas da lista de protocolos: número, beneficiário, data e situação (ícone e texto na cor dela).
 * A busca filtra pelo número do protocolo ou pelo nome do beneficiário.
 */
public class ProtocoloListAdapter extends ListBaseAdapter<ProtocoloTO> {

	public ProtocoloListAdapter(Activity activity, List<ProtocoloTO> lista) {
		super(activity, lista);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.ly_item_protocolo_atualizacao, parent, false);
		preenche(view, getItem(position));
		return view;
	}

	/**
	 * Mostra um protocolo numa linha deste layout (a lista e o cabeçalho do detalhe).
	 */
	static void preenche(View view, ProtocoloTO protocolo) {
		((ImageView) view.findViewById(R.id.imageview)).setImageResource(protocolo.getImage());
		((TextView) view.findViewById(R.id.textview_protocolo)).setText(
				view.getContext().getString(R.string.protocolo_n, protocolo.getProtocolo()));
		((TextView) view.findViewById(R.id.textview_nome)).setText(protocolo.getNome());
		((TextView) view.findViewById(R.id.textview_data)).setText(
				protocolo.getData() != null ? DataHelper.format(protocolo.getData()) : "");
		TextView situacao = view.findViewById(R.id.textview_situacao);
		situacao.setText(protocolo.getDescription());
		situacao.setTextColor(ContextCompat.getColor(view.getContext(), protocolo.getColor()));
	}

	@Override
	public boolean match(ProtocoloTO protocolo, String texto) {
		return normalize(String.valueOf(protocolo.getProtocolo())).contains(texto)
				|| normalize(String.valueOf(protocolo.getNome())).contains(texto);
	}
}
