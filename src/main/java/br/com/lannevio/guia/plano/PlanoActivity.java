/*
 * Shows one operator's plans, loaded by a background task, and hands a chosen plan back to the
 * previous navigation destination. The activity passes its intent extras to PlanoFrag as
 * arguments, from which the operator id is read. When the task succeeds, the fragment sets a
 * PlanoAdapter with a subplan button, marks the data loaded and rebuilds the options menu so the
 * search box appears.
 */
package br.com.lannevio.guia.plano;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filterable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.guia.subplano.SubplanoActivity;
import br.com.lannevio.to.PlanoTO;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.widget.ListFragmentBase;

import com.bradebex.cassi.R;

public class PlanoActivity extends ContainerFragActivity {

	public String getActivityTitle() {
		CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(this);
		return customizacaoCliente.getTituloPlano();
	}
	
	@Override public Fragment getFragment() {
		Fragment fragment = new PlanoFrag();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
	
	public static class PlanoFrag extends ListFragmentBase{
		
		private CustomizacaoCliente customizacaoCliente;
		private String idOperadora;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			customizacaoCliente = new CustomizacaoCliente(getActivity());
			
			actionBar();
			
			new AnalyticsHelper(getActivity()).trackScreen(R.string.planos);

			Bundle args = getArguments();
			if(args != null) {
				// Left null when there are no arguments; it is passed unchanged to the loading
				// task.
				idOperadora = args.getString("OperadoraGuiaTO.PARAM"); 
			}
			init(inflater);
			
			mainView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bg_dark));
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PlanoTO plano = (PlanoTO) parent.getAdapter().getItem(position);
					// A null id marks a section header, which ignores clicks. For a plan, its
					// description and legacy code go into the previous back-stack entry's saved
					// state as nmPlano and idPlano before navigating up, so that destination can
					// read them.
					if(plano.getId()!=null) {
						Navigation.findNavController(mainView).getPreviousBackStackEntry()
								.getSavedStateHandle().set("nmPlano", plano.getDescricao());
						Navigation.findNavController(mainView).getPreviousBackStackEntry()
								.getSavedStateHandle().set("idPlano", plano.getCodigo_legado());
						Navigation.findNavController(mainView).navigateUp();
					}
				}
			});
			
			// Offline, the task is not started and waitConnection handles the screen instead.
			if(FragmentExtended.isOnline(getActivity()))
				refresh();
			else
				waitConnection();
			
			// Required for onCreateOptionsMenu to be called; the search item itself is added only
			// once loaded is true.
			setHasOptionsMenu(true);
			
			return mainView;
		}

		private void actionBar() {
			ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
			if(actionBar != null) {
				actionBar.setCustomView(R.layout.ly_dash_actionbar);
				actionBar.setDisplayShowTitleEnabled(true);
				actionBar.setTitle(customizacaoCliente.getTituloPlano());
				actionBar.setDisplayShowCustomEnabled(false);
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow);
				actionBar.show();
			}
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
				case android.R.id.home:
					// The up arrow pops the back stack without setting nmPlano or idPlano, unlike
					// a row click.
					Navigation.findNavController(mainView).popBackStack();
					return true;
				default:
					return super.onOptionsItemSelected(item);
			}
		}

		/**
		 * Set after the task has placed its adapter, so the search filter is offered only once a
		 * filterable adapter is in the list.
		 */
		private boolean loaded = false;

		private ProcessoPlano processo;
		@Override protected void refresh() {
			// Any earlier task is cancelled first so only the newest one posts results, which
			// onPostExecute enforces with isCancelled.
			if(processo!=null)
				processo.cancel(true);
			
			processo = new Processo(getActivity(), customizacaoCliente, idOperadora);
			AsynctaskHelper.executeAsyncTask(processo, new Void[0]);
		}
		
		@Override public void onDestroy() {
			super.onDestroy();
			
			if(processo!=null)
				processo.cancel(true);
		}

		@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			if(loaded) {
				inflater.inflate(R.menu.menu_search2, menu);
				SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
				SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
				searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
				searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override public boolean onQueryTextSubmit(String query) {
						return true;
					}
					@Override public boolean onQueryTextChange(String newText) {
						// Each keystroke filters the adapter's items; submitting adds nothing
						// because filtering has already happened.
						Filterable f = (Filterable) listView.getAdapter();
						f.getFilter().filter(newText);
						return true;
					}
				});
			}
		}

		@Override
		protected int getLayout() {
			return R.layout.ly_listagem_pinned_only;
		}
		
		class Processo extends ProcessoPlano{
			
			public Processo(Context context, CustomizacaoCliente cliente, String idOperadora) {
				super(context, cliente, idOperadora);
			}

			@Override protected void onPreExecute() {
				showProgress();
			}
			
			@Override protected void onPostExecute(Boolean sucesso) {
				// A cancelled task leaves the screen untouched, so a superseded load cannot
				// replace the list.
				if(!isCancelled()) {
					
					if(!sucesso) {
						// commitAllowingStateLoss lets the error dialog be added even after the
						// fragment's state was saved.
						AlertDialogFragment fragment = AlertDialogFragment.newInstance(R.string.informacao, R.string.erro_na_busca);
						getFragmentManager().beginTransaction().add(fragment, "AlertDialogFragment").commitAllowingStateLoss();
					}else{
						showListview();
						PlanoAdapter.OnClickPlanoListener onClickPlanoListener = new PlanoAdapter.OnClickPlanoListener() {
							@Override
							public void onClickPlano(PlanoTO plano) {
								Intent intent = new Intent(PlanoFrag.this.getContext(), SubplanoActivity.class);
								// The subplan button opens SubplanoActivity with the whole plan
								// and the operator id, unlike the row click, which returns a plan.
								intent.putExtra("idPlano", plano);
								intent.putExtra("OperadoraGuiaTO.PARAM", idOperadora);
								startActivity(intent);
							}
						};
						PlanoAdapter adapter = new PlanoAdapter(getActivity(), itens, onClickPlanoListener);
						adapter.setShowButton(true);
						listView.setAdapter(adapter);
						loaded = true;
						// Rebuilding the menu runs onCreateOptionsMenu again, now with loaded
						// true, so the search view gets added.
						getActivity().invalidateOptionsMenu();
					}
				}
			}
		}
	}
	
}
