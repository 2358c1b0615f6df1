/*
 * Builds the rows of a search-criteria list and draws each row from one CriterioPesquisaTO held in
 * a static field. Every adapter instance and every caller of the static getters therefore reads
 * and writes the same criteria object. The constructor chooses the rows from the client
 * customization and the advanced-search flag, and getItemViewType maps each row to one of four
 * layouts. getView inflates or reuses that layout and fills it from the criteria values, while
 * switch rows write their toggled state straight back into the shared object.
 */
package br.com.lannevio.guia;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import br.com.lannevio.guia.regiao.RegiaoActivity;
import br.com.lannevio.to.CriterioPesquisaTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.tcsistemas.common.string.StringHelper;

import com.bradebex.cassi.R;

import java.util.ArrayList;
import java.util.List;

public class CriterioPesquisaAdapter extends BaseAdapter {

	/**
	 * Static, so a new adapter keeps the criteria chosen through an earlier one, and replacing it
	 * through setCriterioPesquisaTO affects every instance at once.
	 */
	private static CriterioPesquisaTO criterioPesquisaTO = new CriterioPesquisaTO();
	private Context context;
	private CustomizacaoCliente customizacaoCliente;
	/**
	 * Fixed at construction: it decides both the row list and the label and arrow shown on the BTN
	 * row.
	 */
	private boolean showBuscaAvancada;
	/**
	 * Built once in the constructor; its order is the display order and the source of every
	 * position used below.
	 */
	private List<ItensPesquisa> itensPesquisa;
	

	public CriterioPesquisaAdapter(final Context context, boolean showBuscaAvancada) {
		super();
		this.context = context;
		criterioPesquisaTO.setContext( context );
		customizacaoCliente = new CustomizacaoCliente(this.context);
		this.showBuscaAvancada = showBuscaAvancada;
		

		// Rows are added in display order. For example, with multioperadora on and the advanced
		// flag off, the list is OPERADORA, PLANO, REGIAO, TIPO, ESPECIALIDADE, NOME, BTN,
		// DESCREDENCIADOS, which is eight rows, or seven once BTN is removed below.
		itensPesquisa = new ArrayList<ItensPesquisa>(ItensPesquisa.values().length);
		if(customizacaoCliente.usaMultioperadora()){
			itensPesquisa.add(ItensPesquisa.OPERADORA);
		}

		// The advanced list adds QUALIFICACOES, ACESSIBILIDADE and ATENDIMENTO24H between NOME and
		// BTN; both lists keep BTN just before DESCREDENCIADOS.
		if(showBuscaAvancada){
			itensPesquisa.add( ItensPesquisa.PLANO );
			itensPesquisa.add( ItensPesquisa.REGIAO );
			itensPesquisa.add( ItensPesquisa.TIPO );
			itensPesquisa.add( ItensPesquisa.ESPECIALIDADE );
			itensPesquisa.add( ItensPesquisa.NOME );
			itensPesquisa.add( ItensPesquisa.QUALIFICACOES );
			itensPesquisa.add( ItensPesquisa.ACESSIBILIDADE );
			itensPesquisa.add( ItensPesquisa.ATENDIMENTO24H );
			itensPesquisa.add( ItensPesquisa.BTN );
			itensPesquisa.add( ItensPesquisa.DESCREDENCIADOS );
		}else{
			itensPesquisa.add( ItensPesquisa.PLANO );
			itensPesquisa.add( ItensPesquisa.REGIAO );
			itensPesquisa.add( ItensPesquisa.TIPO );
			itensPesquisa.add( ItensPesquisa.ESPECIALIDADE );
			itensPesquisa.add( ItensPesquisa.NOME );
			itensPesquisa.add( ItensPesquisa.BTN );
			itensPesquisa.add( ItensPesquisa.DESCREDENCIADOS );
		}

		// When the client has no advanced search, the toggle row is dropped after the list is
		// built, so getCount and all positions reflect the shortened list.
		if(!customizacaoCliente.isShowBuscaAvancada())
			itensPesquisa.remove( ItensPesquisa.BTN );
	}

	public boolean isShowingBuscaAvancada() {
		return showBuscaAvancada;
	}

	@Override
	public int getCount() {
		return itensPesquisa.size();
	}

	@Override
	public ItensPesquisa getItem(int i) {
		return itensPesquisa.get(i);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, which stays consistent because the row list never
		// changes after construction.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, which range from 0 to 3.
		return 4;
	}

	/**
	 * One type per row layout, so a recycled view always has the layout of its row.
	 */
	@Override
	public int getItemViewType(int position) {
		switch (getItem(position)) {
			case ACESSIBILIDADE:
			case ATENDIMENTO24H:
				return 1;
			case BTN:
				return 2;
			case DESCREDENCIADOS:
				return 3;
			default:
				return 0;
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		final ItensPesquisa itemPesquisa = getItem( position );
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		switch (itemPesquisa) {
			case OPERADORA:
			case PLANO:
			case REGIAO:
			case TIPO:
			case ESPECIALIDADE:
			case NOME:
			case QUALIFICACOES:
				// A non-null view here was recycled from a row of the same view type, so it
				// already has this layout and only its values and states need rebinding.
				if(view == null){
					view = layoutInflater.inflate(R.layout.ly_item_input_2_linhas,null);
				}
				TextView titulo = (TextView) view.findViewById(R.id.textview1);
				titulo.setTextColor( context.getResources().getColor(R.color.item_secundario) );

				final TextView valor = (TextView) view.findViewById(R.id.textview2);
				// The layout's own text colors are stored in the view's tag on its first bind. A
				// recycled view that was greyed out for TIPO or ESPECIALIDADE can then get its
				// default colors back when no theme color is set.
				if(valor.getTag(R.id.textview2) == null){
					valor.setTag(R.id.textview2, valor.getTextColors());
				}
				if(customizacaoCliente.getFontColorTheme() != null){
					valor.setTextColor( customizacaoCliente.getFontColorTheme() );
				}else{
					valor.setTextColor( (ColorStateList) valor.getTag(R.id.textview2) );
				}

				// Reset on every bind because TIPO and ESPECIALIDADE may turn focus and click on,
				// and a recycled view would otherwise carry that state to another row.
				view.setEnabled( true );
				view.setFocusable( false );
				view.setClickable( false );

				switch (itemPesquisa) {
					case OPERADORA :
						titulo.setText( customizacaoCliente.getTituloOperadora() );
						valor.setText( criterioPesquisaTO.getNmOperadora() );
						break;
					case PLANO :
						titulo.setText( customizacaoCliente.getTituloPlano() );
						valor.setText( criterioPesquisaTO.getNmPlano() );
						break;
					case REGIAO :
						titulo.setText( customizacaoCliente.getTituloRegiao() );
						valor.setText( criterioPesquisaTO.getDsRegiao() );
						break;
					case TIPO :
						// Without a plan or a concrete region, the row is made focusable and
						// clickable, so it takes the touch itself instead of passing it to the
						// list's item click. With TODAS, the value is also greyed out below.
						if ( criterioPesquisaTO.getIdPlano() == null ||
								 criterioPesquisaTO.getItemRegiao() == null ||
								 criterioPesquisaTO.getItemRegiao() == RegiaoActivity.ItemRegiao.TODAS) {
							view.setFocusable( true );
							view.setClickable( true );
						}
						titulo.setText( customizacaoCliente.getTituloTipoPrestador() );
						// coalesce turns a null description into an empty string before
						// Html.fromHtml renders the description's markup.
						valor.setText(Html.fromHtml( StringHelper.coalesce(criterioPesquisaTO.getDsTipoPrestador(), "") ));
						if ( criterioPesquisaTO.getItemRegiao() == RegiaoActivity.ItemRegiao.TODAS ) {
							valor.setTextColor(context.getResources().getColor(R.color.secundary_text));
						}
						break;
					case ESPECIALIDADE :
						if ( criterioPesquisaTO.getIdPlano() == null ||
								 criterioPesquisaTO.getItemRegiao() == null ||
						 	criterioPesquisaTO.getItemRegiao() == RegiaoActivity.ItemRegiao.TODAS) {
							view.setFocusable( true );
							view.setClickable( true );
						}
						titulo.setText( customizacaoCliente.getTituloEspecialidade() );
						valor.setText(Html.fromHtml( StringHelper.coalesce(criterioPesquisaTO.getDsEspecialidade(), "") ));
						if ( criterioPesquisaTO.getItemRegiao() == RegiaoActivity.ItemRegiao.TODAS ) {
							valor.setTextColor(context.getResources().getColor(R.color.secundary_text));
						}
						break;
					case NOME :
						titulo.setText( customizacaoCliente.getTituloNome() );
						valor.setText( criterioPesquisaTO.getNmPrestador() );
						break;
					case QUALIFICACOES :
						titulo.setText(context.getString(R.string.qualificacoes));
						valor.setText( criterioPesquisaTO.getQualificacoes() );
						break;
					default :
						break;
				}
			break;

			case ACESSIBILIDADE :
			case ATENDIMENTO24H :
				if(view == null){
					view = layoutInflater.inflate(R.layout.ly_item_switch,null);
					// The clickable flag is set only when the view is inflated; a recycled switch
					// row keeps the flag it already has.
					view.setClickable( false );
				}

				TextView txvwTitle = (TextView) view.findViewById(R.id.txvwTitle);
				Switch swtcState = (Switch) view.findViewById(R.id.swtcState);
				// Clears the old listener before setChecked. A recycled view still holds its
				// previous row's listener, and setChecked would otherwise write that row's field.
				swtcState.setOnCheckedChangeListener(null);

				switch (itemPesquisa) {
					case ACESSIBILIDADE:
						txvwTitle.setText(R.string.acessibilidade);
						swtcState.setChecked(criterioPesquisaTO.isAcessibilidade());
						// Each bind attaches a fresh listener that writes the toggle into the
						// shared static criteria object.
						swtcState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								criterioPesquisaTO.isAcessibilidade(isChecked);
							}
						});
						break;

					case ATENDIMENTO24H:
						txvwTitle.setText(R.string.atendimento24h);
						swtcState.setChecked(criterioPesquisaTO.isAtendimento24h());
						swtcState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								criterioPesquisaTO.isAtendimento24h(isChecked);
							}
						});
						break;

					default:
						break;
				}
				break;

			case BTN:
				if(view == null){
					view = layoutInflater.inflate(R.layout.ly_item_title_icon_right,null);
				}
				view.setBackgroundResource( R.color.bg_dark );
				
				TextView txvwTitle2 = (TextView) view.findViewById(R.id.txvwTitle);
				ImageView imvwIcon = (ImageView) view.findViewById(R.id.imvwIcon);
				
				if(customizacaoCliente.getFontColorTheme() != null){
					txvwTitle2.setTextColor(customizacaoCliente.getFontColorTheme());
				}
				
				// The label and arrow name the available action: expand when the adapter was built
				// without the advanced rows, collapse when it was built with them. The flag never
				// changes after construction.
				if(!showBuscaAvancada){
					txvwTitle2.setText(R.string.busca_avancada);
					imvwIcon.setImageResource(R.drawable.arrow_down);
				}else{
					txvwTitle2.setText(R.string.recolher_busca_avancada);
					imvwIcon.setImageResource(R.drawable.arrow_up);
				}
				break;

			case DESCREDENCIADOS:

				if(view == null){
					view = layoutInflater.inflate(R.layout.ly_item_title_icon_descredenciado,null);
				}

				view.setBackgroundResource( R.color.bg_dark );


				TextView txvwTitle3 = (TextView) view.findViewById(R.id.txvwTitle);
				txvwTitle3.setText("DESCREDENCIADOS");

				ImageView imvwIcon3 = (ImageView) view.findViewById(R.id.imvwIcon);

				if(customizacaoCliente.getFontColorTheme() != null){
					txvwTitle3.setTextColor(customizacaoCliente.getFontColorTheme());
				}

				break;
			default:
				break;
		}

		return view;
	}
	
	@Override
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
	}

	/**
	 * Returns the same static object as getStaticCriterioPesquisaTO, not a per-instance one.
	 */
	public CriterioPesquisaTO getCriterioPesquisaTO() {
		return criterioPesquisaTO;
	}
	
	public static CriterioPesquisaTO getStaticCriterioPesquisaTO() {
		return criterioPesquisaTO;
	}

	/**
	 * Swaps the object for every adapter; the new object gets setContext only when an adapter is
	 * next constructed.
	 */
	public static void setCriterioPesquisaTO(CriterioPesquisaTO criterioPesquisaTO) {
		CriterioPesquisaAdapter.criterioPesquisaTO = criterioPesquisaTO;
	}

	/**
	 * Later getView calls read titles and colors from the new customization, but the row list
	 * built in the constructor stays as it was.
	 */
	public void setCustomizacaoCliente(CustomizacaoCliente customizacaoCliente) {
		this.customizacaoCliente = customizacaoCliente;
	}
	
}
