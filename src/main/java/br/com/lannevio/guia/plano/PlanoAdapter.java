/*
 * Adapts a plan list mixing section headers and plans for a list view with pinned sections: items
 * with a null id are headers, which get their own layout and stay pinned while scrolling. getView
 * fills the description, an ANS registration line and the sale status, and shows a subplan button
 * only for plans that have subplans.
 */
package br.com.lannevio.guia.plano;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lannevio.androidlib.widget.ListBaseAdapter;
import br.com.lannevio.to.PlanoTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.tcsistemas.common.string.StringHelper;

import com.androidquery.AQuery;
import com.hb.views.pinnedsection.PinnedSectionListView;
import com.bradebex.cassi.R;

import java.util.List;

/**
 * Pinned section listview adapter
 *
 */
public class PlanoAdapter extends ListBaseAdapter<PlanoTO> implements PinnedSectionListView.PinnedSectionListAdapter{
	/**
	 * Header and plan view type codes; getViewTypeCount's 2 and isItemViewTypePinned's 0 depend on
	 * these values.
	 */
	private final int SECAO = 0, DADO = 1;
	private final OnClickPlanoListener onClickPlanoListener;
	private CustomizacaoCliente customizacaoCliente;
	private boolean showButton = false;

	public PlanoAdapter(Context context, List<PlanoTO> itens) {
		this(context, itens, null);
	}
	
	public PlanoAdapter(Context context, List<PlanoTO> itens, OnClickPlanoListener onClickPlanoListener) {
		super(context, itens);
		this.onClickPlanoListener = onClickPlanoListener;
		customizacaoCliente = new CustomizacaoCliente(context);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final PlanoTO item = getItem(position);
		if(view == null) {
			int type = getItemViewType(position);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is chosen only when inflating: plans use the button layout if showButton
			// is set, otherwise the three-line one, and headers use the section layout.
			view = inflater.inflate(type == DADO ? showButton ? R.layout.ly_item_listagem_planos : R.layout.ly_item_listagem_3_linhas : R.layout.ly_item_header_section, null);
		}
		AQuery q = new AQuery(view);
				
		StringBuilder ans = new StringBuilder();
		// Yields "Nº ANS: 123 | X" when both fields are set, "Nº ANS: 123" when only the
		// registration is, and an empty string when the registration is blank, even if the
		// classification is set.
		if(StringHelper.isNotBlank(item.getRegistro_plano_ANS())){
			ans.append("Nº ANS: ");
			ans.append(item.getRegistro_plano_ANS());
			
			if(StringHelper.isNotBlank(item.getClassificacao_fins_comercializacao())){
				ans.append(" | ");
				ans.append(item.getClassificacao_fins_comercializacao());
			}
		}
		
		q.id(R.id.textView1).text(item.getDescricao());
		q.id(R.id.textview).text(item.getDescricao());
		
		AQuery textView3 = q.id(R.id.textView2).visible();
		// The true flag hides the line when the text is empty.
		textView3.text(ans.toString(), true);

		String tipoComercializacao = StringHelper.isNotBlank(item.getSituacao_plano_comercializacao()) ? item.getSituacao_plano_comercializacao().trim() : null;
		q.id(R.id.textView3).visible().text(tipoComercializacao,true);
		if(item.hasSubplano()) {
			q.id(R.id.button).visible();
			if(onClickPlanoListener!=null) {
				q.clicked(new View.OnClickListener() {
					@Override public void onClick(View v) {
						onClickPlanoListener.onClickPlano(item);
					}
				});
			}
		} else
			q.id(R.id.button).gone();
		return view;
	}


	public void setShowButton(boolean showButton) {
		this.showButton = showButton;
	}

	@Override
	public boolean match(PlanoTO t, String filtro) {
		return normalize(t.getDescricao()).contains(filtro);
	}
	
	@Override
	public int getItemViewType(int position) {
		return getItem(position).getId()==null ? SECAO : DADO;
	}
	
	@Override 
	public int getViewTypeCount() {
		return 2;
	}

	@Override 
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 0;
	}
	
	public interface OnClickPlanoListener {
		void onClickPlano(PlanoTO plano);
	}
}
