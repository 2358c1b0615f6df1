/*
 * Shows one month's (or one half-year's) health-plan usage entries, which arrive as a serialized
 * CoparticipacaoTO in the fragment arguments. onCreateView flattens the first competence's
 * beneficiaries and their usages into rows, summing service and coparticipation totals as it goes.
 * It then sorts the rows by service type and date and binds them to a sticky-header list. A footer
 * shows the period, the totals, the family total and any alert, and an empty-state view with
 * configurable texts replaces the list when there are no rows. The options menu adds a search box
 * that filters the adapter on every keystroke and an optional download item that hands the data to
 * ShareCoparticipacaoHelper.
 */
package br.com.lannevio.cassi.utilizacao;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.ChromeClientHelper;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OperadoraTP;
import br.com.lannevio.coparticipacao.CoparticipacaoListaTO;
import br.com.lannevio.coparticipacao.CoparticipacaoTO;
import br.com.lannevio.coparticipacao.ShareCoparticipacaoHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LocationHelper;
import br.com.lannevio.util.LogHelper;
import br.com.tcsistemas.common.date.DataHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class UtilizacaoFragment extends FragmentExtended {
	
	private StickyListHeadersListView listView;
	private View viewFooter;
	private View viewPrincipal;
	protected CoparticipacaoTO coparticipacaoTO;
	protected AQuery aqFooter;
	protected NumberFormat currencyInstance;
	private SearchView searchView;
	private MenuItem menuCompartilhe;
	private MenuItem menuCalendario;
	/**
	 * Running sums filled by selecionaItensCorretos and read later by fillTotalRodape, so the list
	 * must be built before the footer is filled.
	 */
	protected Double totalProcedimento = 0.0;
	protected Double totalCoparticipacao = 0.0;
	protected ShareCoparticipacaoHelper shareCoparticipacaoHelper;
	protected CustomizacaoCliente customizacaoCliente;
	private NavController navController;
	/**
	 * Read from the "half_year_view_mode" argument; it makes the footer show a semester label
	 * instead of "MM/yyyy".
	 */
	private boolean isHalfYearViewMode = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		
		customizacaoCliente = new CustomizacaoCliente(getActivity());
		
		viewPrincipal = inflater.inflate(R.layout.ly_listagem_com_header, null);
		
	    navController = Navigation.findNavController(getActivity(), R.id.layoutFrag);
		listView = (StickyListHeadersListView)viewPrincipal.findViewById(R.id.listview);
		View listEmptyView = viewPrincipal.findViewById(android.R.id.empty);
		View viewHeader = inflater.inflate(R.layout.ly_list_coparticipacao_header_rn389_tabela_referencial, null);
		viewFooter = inflater.inflate(R.layout.ly_list_coparticipacao_footer_rn389, null);

		Bundle args = getArguments();
		if (args != null) {
			isHalfYearViewMode = getArguments().getBoolean("half_year_view_mode", false);
		}

		// The reference-table header is added only when the client configuration enables it;
		// tapping it opens the configured URL in a custom Chrome tab tinted with the action bar
		// colour.
		if (customizacaoCliente.isMostrarTabelaReferencialValores()) {
			listView.addHeaderView(viewHeader);

			TextView txtTabelaReferencial = ((TextView) viewHeader.findViewById(R.id.txtTabelaReferencial));
			txtTabelaReferencial.setText(customizacaoCliente.getTxtTabelaReferencialValores());

			viewHeader.setOnClickListener(view -> {
				ChromeClientHelper chrome = new ChromeClientHelper(getActivity());
				chrome.withUrl(customizacaoCliente.getUrlTabelaReferencialValores());
				chrome.withColor(ContextCompat.getColor(getActivity(), R.color.action_bar_background_color));
				chrome.open();
			});
		}
		listView.addFooterView(viewFooter);
		currencyInstance = NumberFormat.getCurrencyInstance(LocationHelper.LOCALE_BRASIL);

		coparticipacaoTO = (CoparticipacaoTO) getArguments().getSerializable("coparticipacaoTOParam");

		List<CoparticipacaoListaTO> tabelaCoparticipacao = new ArrayList<CoparticipacaoListaTO>();
		
		selecionaItensCorretos(tabelaCoparticipacao);
		
		// Rows are ordered by service type ascending. Ties are ordered by DataComparator, newest
		// date first, and rows whose dates fail to parse count as equal.
		Collections.sort(tabelaCoparticipacao, new CoparticipacaoChainedComparator(new TipoServicoComparator(), new DataComparator()));
	
		aqFooter = new AQuery(viewFooter);
		
		CoparticipacaoAdapter adapter = new CoparticipacaoAdapter(this, tabelaCoparticipacao);

		// This class passes false, so the adapter's coparticipation tab flag stays off unless a
		// subclass overrides isShowCoparticipacao.
		adapter.setAbaCoparticipacao(isShowCoparticipacao());

		listView.setAdapter(adapter);
		listView.setEmptyView(listEmptyView);
		listView.setSelector(android.R.color.transparent);
		// Seta os itens e view de corpo vazio de acordo com o tamanho da lista.
		listView.setVisibility(tabelaCoparticipacao.isEmpty() ? View.GONE : View.VISIBLE);
		// The footer is hidden together with the list, so an empty month shows only the empty view
		// and no zero totals.
		viewFooter.setVisibility(tabelaCoparticipacao.isEmpty() ? View.GONE : View.VISIBLE);
		listEmptyView.setVisibility(tabelaCoparticipacao.isEmpty() ?  View.VISIBLE : View.GONE);

		//region [CUSTOMIZAÇÃO - TELA VAZIA]

		String labelTelaVazia_titulo = customizacaoCliente.getParametroConfigurador("tx_coparticipacao_tela_vazia_titulo");
		TextView textView_titulo = listEmptyView.findViewById(R.id.textview_titulo);

		if (labelTelaVazia_titulo != null && !labelTelaVazia_titulo.isEmpty()) {

			// Only the CASSI operator with a known start date gets the month and year placed into
			// the configured title. Other operators, or a missing date, get the configured text
			// unchanged.
			OperadoraTP operadoraTP = OperadoraTP.parseByCodigo(new CustomizacaoCliente(this.getContext()).getIdOperadora());

			if (operadoraTP != null && coparticipacaoTO.getDataInicial() != null) {

				if (operadoraTP == OperadoraTP.CASSI) {
					textView_titulo.setText(getDataSelecionada(labelTelaVazia_titulo));
				} else {
					textView_titulo.setText(labelTelaVazia_titulo);
				}

			} else {
				textView_titulo.setText(labelTelaVazia_titulo);
			}

		} else {
			// With no configured title, the default label from getEmptyLabel is used, which
			// subclasses can override.
			textView_titulo.setText(getEmptyLabel());
		}

		String labelTelaVazia_subtitulo = customizacaoCliente.getParametroConfigurador("tx_coparticipacao_tela_vazia_texto");
		TextView textView_subtitulo = listEmptyView.findViewById(R.id.textview_subtitulo);

		if (labelTelaVazia_subtitulo != null && !labelTelaVazia_subtitulo.isEmpty()) {
			textView_subtitulo.setText(labelTelaVazia_subtitulo);
		} else {
			textView_subtitulo.setText(getEmptyLabelSubtitulo());
		}

		//endregion [CUSTOMIZAÇÃO - TELA VAZIA]

		if (StringHelper.isNotBlank(coparticipacaoTO.getAlerta())) {
			// The alert line is made visible only when the alert text is not blank; otherwise the
			// footer keeps the layout's default for that view.
			aqFooter.id(R.id.textview_rodape).visible().text(coparticipacaoTO.getAlerta());
		}
		
		// Must run after selecionaItensCorretos, because it formats the totals that method
		// accumulated.
		fillTotalRodape();
		
		fillTotalFamilia(currencyInstance, aqFooter);

		// All data comes from the arguments, so the progress indicator is hidden at the end of
		// view creation, with no loading step.
		viewPrincipal.findViewById(R.id.progress).setVisibility(View.GONE);
		
		setActionbar();
		
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
		// be invoked.
		this.setHasOptionsMenu(true);
		
		return viewPrincipal;
		
	}
	
	protected void fillTotalRodape() {
		try {
			// On a parse failure the period text is left unset and only logged. The totals below
			// are still filled.
			Date periodo = DataHelper.parse(coparticipacaoTO.getDataInicial(), DataHelper.FormatoData.YYYYtcMMtcDD);

			// For example, a start date in October gives "2º Semestre - <year>" in half-year mode
			// and "10/<year>" otherwise.
			String periodoFormatado = isHalfYearViewMode ? getPeriodLabel(periodo) : DataHelper.format(periodo, "MM/yyyy");

			aqFooter.id(R.id.textViewPeriodo).text(R.string.periodo___, periodoFormatado);
		} catch (ParseException e) {
			LogHelper.log(e);
		}
		
		aqFooter.id(R.id.total_label).text(R.string.total_em_servico_);

		// coalesce picks the competence value reported in the transfer object, with the summed
		// totalProcedimento as the fallback.
		Double valor = StringHelper.coalesce(coparticipacaoTO.getValorCompetUtiliz(), totalProcedimento);
		aqFooter.id(R.id.textview_valor).text(currencyInstance.format(valor));

		// The coparticipation total always comes from the summed rows, with no server-provided
		// override.
		valor = totalCoparticipacao;
		aqFooter.id(R.id.textview_valor_coparticipacao).text(currencyInstance.format(valor));
	}

	private String getPeriodLabel(Date period) {
		Calendar periodToCompare = Calendar.getInstance();
		periodToCompare.setTime(period);

		// The boundary is midnight of 1 July. A period before 1 July of its own year is labelled
		// "1º", and any later one "2º". A period in March of
		// a year gives "1º Semestre - <year>".
		Calendar midYear = Calendar.getInstance();
		// clear() removes the current time-of-day fields from getInstance, so the boundary is
		// exactly midnight and a period dated 1 July itself falls into the second half.
		midYear.clear();
		midYear.set(periodToCompare.get(Calendar.YEAR), Calendar.JULY, 1);

		String firstPart = periodToCompare.compareTo(midYear) < 0 ? "1º" : "2º";
		return String.format(new Locale("pt","BR"), "%s Semestre - %d", firstPart, periodToCompare.get(Calendar.YEAR));
	}

	protected void fillTotalFamilia(NumberFormat currencyInstance, AQuery aqFooter) {
		
		// The family block stays hidden unless the family service value is present.
		if(coparticipacaoTO.getValorServicoFamilia() != null){
			aqFooter.id(R.id.layout_familia).visible();
			aqFooter.id(R.id.textview_valor_familia)
				.text(currencyInstance.format(coparticipacaoTO.getValorServicoFamilia()));
		}
	}

	/**
	 * Only the first competence in the list is read; any later competences are ignored. Totals are
	 * reset first, so totals set earlier through the setters are overwritten.
	 */
	protected void selecionaItensCorretos(List<CoparticipacaoListaTO> tabelaCoparticipacao) {
		totalProcedimento = 0.0;
		totalCoparticipacao = 0.0;

		List<CoparticipacaoTO.Competencia> competencias = coparticipacaoTO.getCompetencias();
		
		if (competencias != null && !competencias.isEmpty()){
			if (competencias.get(0).getBeneficiarios() != null){
				
				for (CoparticipacaoTO.Beneficiario beneficiario : competencias.get(0).getBeneficiarios()){	
					if (beneficiario.getUtilizacoes() != null){
						
						for (CoparticipacaoTO.Coparticipacao item : beneficiario.getUtilizacoes()){
							// Each usage of each beneficiary becomes one row. Null amounts are
							// skipped in the sums, so usages worth 100.0 and null with
							// coparticipations 20.0 and 5.0 give totals of 100.0 and 25.0.
							CoparticipacaoListaTO coparticipacao = new CoparticipacaoListaTO(beneficiario, item);
							tabelaCoparticipacao.add(coparticipacao);
							if (coparticipacao.getValor() != null){
								totalProcedimento += coparticipacao.getValor();
							}
							if (coparticipacao.getValorParticipacaoFinanceira() != null){
								totalCoparticipacao += coparticipacao.getValorParticipacaoFinanceira();
							}
						}
						
					}
					
				}
				
			}			
		}	
		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		try {
			// The search, download and calendar items are looked up in the menu already inflated
			// for the activity. Any exception stops the remaining setup silently, leaving later
			// fields such as menuCompartilhe unset.
			final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
			MenuItem menuItem = menu.findItem(R.id.search);
			SearchView actionView = (SearchView) menuItem.getActionView();
			searchView = actionView;
			actionView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
			actionView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String text) {
					return true;
				}

				@Override
				public boolean onQueryTextChange(String query) {
					((CoparticipacaoAdapter)listView.getAdapter()).getFilter().filter(query);
					return true;
				}
			});

			// The download item stays hidden unless the client configuration enables exporting the
			// usage statement.
			if (customizacaoCliente.getUtilizaExportarExtratoUtilizacao()) {
				menuCompartilhe = menu.findItem(R.id.menu_download);
				if (menuCompartilhe != null) {
					menuCompartilhe.setVisible(true);
				}
			}

			menuCalendario = menu.findItem(R.id.menu_calendar);
		} catch(Exception e) {
		}
	}

	private void setActionbar() {
		
		AppCompatActivity activity = (AppCompatActivity) this.getActivity();
		
		ActionBar actionbar = activity.getSupportActionBar();
		if (actionbar != null) {
			actionbar.setCustomView(R.layout.ly_dash_actionbar);
			actionbar.setDisplayShowTitleEnabled(true);
			actionbar.setTitle(customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.COPARTICIPACAO));
			actionbar.setDisplayShowCustomEnabled(false);
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setHomeAsUpIndicator(R.drawable.ic_arrow);
			actionbar.show();
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_download) {
			// The helper is kept in a field so onDestroy can release it.
			shareCoparticipacaoHelper = new ShareCoparticipacaoHelper(getActivity(), coparticipacaoTO, 2);
	    	shareCoparticipacaoHelper.share();
			
			return true;
		} else if(item.getItemId() == R.id.search) {
			final AppCompatActivity activity = (AppCompatActivity) getActivity();
			final ActionBar actionBar = activity.getSupportActionBar();
			
			// The expand listener is attached when the search item is selected. Expanding hides
			// the other items and the search icon itself; collapsing restores them, switches back
			// to tab navigation and rebuilds the menu.
			MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {
					if (menuCompartilhe != null)
						menuCompartilhe.setVisible(false);
					if(menuCalendario != null)
						menuCalendario.setVisible(false);
					item.setVisible(false);
					actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
					return true;

				}

				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {
					item.setVisible(true);
					if (menuCompartilhe != null)
						menuCompartilhe.setVisible(true);
					if(menuCalendario != null)
						menuCalendario.setVisible(true);
					actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
					getActivity().invalidateOptionsMenu();
					return true;
				}
			});
		}
		
		// The download branch consumes the event. The search branch still falls through to the
		// superclass result after attaching its listener.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (shareCoparticipacaoHelper != null) {
			shareCoparticipacaoHelper.onDestroy();
		}
	}
	
	@Override
	public void onDestroyOptionsMenu() {
		super.onDestroyOptionsMenu();
		
		// A search with text is collapsed when the menu is torn down, and the hidden items are
		// made visible again so a rebuilt menu starts from a normal state.
		if (searchView != null && !searchView.getQuery().toString().isEmpty())
			searchView.setIconified(true);
		if (menuCompartilhe != null)
			menuCompartilhe.setVisible(true);
		if (menuCalendario != null)
			menuCalendario.setVisible(true);
	}
	
	/**
	 * 
	 * Monta a data de acordo com o formato selecionado.
	 * 
	 * ex: labelTelaVazia = Você não realizou nenhuma utilização em @ de @.
	 */
	private String getDataSelecionada(String labelTelaVazia) {
		
		// Each "@" becomes "s", so a "%@" marker in the configured text turns into a "%s"
		// specifier that String.format fills with the month name and then the year.
		labelTelaVazia = labelTelaVazia.replaceAll("@", "s"); // ignorando o formato %(s) do caracter curinga
		
		try {
			
			final String[] months = { "Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho",
					"Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro" };
			
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(coparticipacaoTO.getDataInicial());
			
			SimpleDateFormat mountFormat = new SimpleDateFormat("MM");
			SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
			
			String monthInNumberWithSomeZeros = mountFormat.format(date);
			String year_labelTelaVazia = yearFormat.format(date);
			
			// extraindo o mes base na String de mes atual (ja formatada)
			int mounth_labelTelaVazia = Integer.parseInt(monthInNumberWithSomeZeros);
			
			// The two-digit month is parsed to an int and shifted to a zero-based index, so "03"
			// gives 3, then index 2, then "Março".
			String monthName = months[mounth_labelTelaVazia - 1];
			
			return String.format(labelTelaVazia, monthName, year_labelTelaVazia);
			
		} catch (Exception ex) {
			// Any failure, whether parsing, indexing or a format mismatch, falls back to the
			// default empty label.
			return getString(R.string.nenhum_item_encontrado); // Apenas para evitar um crash
		}
	}
	
	/**
	 * Label padrão para a tela vazia
	 */
	protected String getEmptyLabel() {
		return getString(R.string.nenhum_item_encontrado);
	}

	protected String getEmptyLabelSubtitulo() {
		return getString(R.string.empty_result);
	}

	/**
	 * Compares parsed row dates in reverse (rhs against lhs), so later dates sort first. Any parse
	 * exception returns 0 and leaves the pair's order to the stable sort.
	 */
	class DataComparator implements Comparator<CoparticipacaoListaTO> {

		@Override
		public int compare(CoparticipacaoListaTO lhs, CoparticipacaoListaTO rhs) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-DD-mm");
				Date lhsData = sdf.parse(lhs.getData());
				Date rhsData = sdf.parse(rhs.getData());

				return rhsData.compareTo(lhsData);

			} catch (Exception ignore) {

			}

			return 0;
		}
	}

	class TipoServicoComparator implements Comparator<CoparticipacaoListaTO> {

		@Override
		public int compare(CoparticipacaoListaTO lhs, CoparticipacaoListaTO rhs) {
			// Null service types are treated as "", so they sort before every named type. The
			// comparison is case-sensitive and lexicographic.
			final String lhsTipoServico = StringHelper.coalesce(lhs.getTipoServico(), ""); 
			final String rhsTipoServico = StringHelper.coalesce(rhs.getTipoServico(), ""); 
			return lhsTipoServico.compareTo(rhsTipoServico);
		}
		
	}

	/**
	 * Applies its comparators in the order given and returns the first non-zero result. When all
	 * return 0, the stable Collections.sort keeps the original beneficiary-then-usage order.
	 */
	class CoparticipacaoChainedComparator implements
			Comparator<CoparticipacaoListaTO> {

		private List<Comparator<CoparticipacaoListaTO>> listComparators;

		@SafeVarargs
		public CoparticipacaoChainedComparator(
				Comparator<CoparticipacaoListaTO>... comparators) {
			this.listComparators = Arrays.asList(comparators);
		}

		@Override
		public int compare(CoparticipacaoListaTO lhs, CoparticipacaoListaTO rhs) {
			for (Comparator<CoparticipacaoListaTO> comparator : listComparators) {
				int result = comparator.compare(lhs, rhs);
				if (result != 0) {
					return result;
				}
			}
			return 0;
		}
	}

	/**
	 * Values set here before selecionaItensCorretos runs are reset to zero by it. They survive
	 * only if set afterwards or if that method is overridden.
	 */
	public void setTotalProcedimento(Double totalProcedimento) {
		this.totalProcedimento = totalProcedimento;
	}

	public void setTotalCoparticipacao(Double totalCoparticipacao) {
		this.totalCoparticipacao = totalCoparticipacao;
	}

	/**
	 * Always true in this class.
	 */
	public boolean isAbaUtilizacao() {
		return true;
	}

	/**
	 * Default for the adapter's coparticipation tab flag. Subclasses can return true to enable it.
	 */
	protected boolean isShowCoparticipacao() {
		return false;
	}
}
