/*
 * Lets the user pick the family member whose registration will be updated, as the first of two
 * steps. BeneficiarioFragment lists the members from the local GrupoFamiliaDAO and enables the
 * continue button once a row is clicked. The button starts Processo, which asks the server whether
 * the selected matricula may open a request. On approval the fragment navigates to the form with
 * the member as GrupoFamiliaTOParam, either at once or, when the client setting requires it, after
 * ProcessoFazReloginUsuarioSelecionado logs in again and reloads the list. The fields processo and
 * processoFazReloginUsuarioSelecionado hold the latest task of each kind, and starting a new one
 * cancels the previous one.
 */
package br.com.lannevio.cassi.atualizacaocadastral.inclusao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.Navigation;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.androidlib.FieldHelper;
import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.cassi.atualizacaocadastral.to.ConfiguracaoAtualizacaoTO;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.login.ProcessoVerificaLogin;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoMensageriaWS;
import br.com.lannevio.util.widget.ListFragmentBase;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradebex.cassi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeneficiarioActivity extends ContainerFragActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setSubtitle(getString(R.string.etapa_1_de_2));
	}

	@Override
	public String getActivityTitle() {
		return getString(R.string.selecionar_usuario);
	}

	@Override
	public Fragment getFragment() {
		Fragment fragment = new BeneficiarioFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
	
	public static class BeneficiarioFragment extends ListFragmentBase implements BeneficiarioSelectListener{

		private Processo processo;
		private CustomizacaoCliente customizacaoCliente;
		private BeneficiarioAdapter adapter;
		private ConfiguracaoAtualizacaoTO configuracaoAtualizacaoTO;
		private View button;
		private ProcessoFazReloginUsuarioSelecionado processoFazReloginUsuarioSelecionado;
		/**
		 * Becomes true once a row is clicked and is reset by refresh; it drives the enabled state
		 * of the continue button.
		 */
		private boolean selecionado;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
			customizacaoCliente = new CustomizacaoCliente(getActivity());
			configuracaoAtualizacaoTO = (ConfiguracaoAtualizacaoTO) getArguments().getSerializable("ConfiguracaoAtualizacaoTO");
			
			// listView and mainView are used only after this call.
			init(inflater);
			
			new AnalyticsHelper(getActivity()).trackScreen("Beneficiario Atualizacao Cadastral");
			
			View header = View.inflate(getActivity(), R.layout.ly_item_header_atualizacao, null);
			TextView textView = (TextView) header.findViewById(R.id.textview);
			textView.setText(R.string.beneficiario_atualizacao);
			// The header is not selectable, and because the ListView then wraps the adapter,
			// parent.getAdapter().getItem(position) in the listener below already accounts for the
			// header row.
			listView.addHeaderView(header, null, false);

			listView.setOnItemClickListener((parent, view, position, id) -> onClick((GrupoFamiliaTO) parent.getAdapter().getItem(position)));

			button = mainView.findViewById(R.id.button);
			// The button is enabled only after onClick has stored a selection in the adapter, so
			// Processo can read the selected member's matricula.
			button.setOnClickListener(v -> {
				if(isOnline(getActivity())){
					showProgress();

					if(processo != null){
						processo.cancel(true);
					}

					processo = new Processo();
					processo.execute();

				}else {
					toastResource(getActivity(), R.string.offline);
				}
			});

			if(isOnline(getActivity())){
				refresh();
			}else{
				// Offline, the list is not built here and waitConnection is called instead.
				waitConnection();
			}

			setActionbar();
			setHasOptionsMenu(true);

			updateButton();

			return mainView;
		}

		/**
		 * Handles a row click from the list listener and is also the BeneficiarioSelectListener
		 * callback registered on the adapter in refresh.
		 */
		@Override
		public void onClick(GrupoFamiliaTO grupoFamiliaTO) {
			selecionado = true;
			adapter.setGrupoFamiliaTOSelecionado(grupoFamiliaTO);
			adapter.notifyDataSetChanged();
			updateButton();
		}

		private void setActionbar() {
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			if (actionBar != null) {
				actionBar.setCustomView(R.layout.ly_dash_actionbar);
				actionBar.setDisplayShowTitleEnabled(true);
				actionBar.setTitle(getString(R.string.selecionar_usuario));
				actionBar.setSubtitle(getString(R.string.etapa_1_de_2));
				actionBar.setDisplayShowCustomEnabled(false);
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow);
				actionBar.show();
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem menuItem) {
			// The Up arrow set in setActionbar pops the navigation back stack of mainView.
			if (menuItem.getItemId() == android.R.id.home) {
				Navigation.findNavController(mainView).popBackStack();
				return true;
			}
			return super.onOptionsItemSelected(menuItem);
		}

		private void updateButton() {
			// With no selection the button is dimmed to 40% opacity and disabled; with one it is
			// fully opaque and enabled.
			float alpha = selecionado ? 1f : 0.4f;
			FieldHelper.setAlpha(button, alpha);
			button.setEnabled(selecionado);
		}

		protected void seleciona(GrupoFamiliaTO grupoFamiliaTO, boolean finishActivity) {
			Intent intent = new Intent(getActivity(), FormularioActivity.class);
			// The cast requires GrupoFamiliaTO to implement Parcelable; otherwise it throws
			// ClassCastException at run time.
			intent.putExtra("GrupoFamiliaTOParam", (Parcelable) grupoFamiliaTO);
			startActivity(intent);
			if(finishActivity){
				getActivity().finish();
			}
		}
		
		@Override
		protected void refresh() {
			// Rebuilding the adapter drops any previous selection, so selecionado is cleared and
			// the button is disabled again.
			adapter = new BeneficiarioAdapter(getActivity(), getFamiliaList());
			adapter.setBeneficiarioSelectListener(this);
			listView.setAdapter(adapter);
			selecionado = false;
			updateButton();
			showListview();
		}
		
		private List<GrupoFamiliaTO> getFamiliaList() {
			List<GrupoFamiliaTO> lista = new ArrayList<>();
			// With no configuration, or with one that allows dependents, every active member is
			// listed; otherwise only the logged-in member is listed.
			if(configuracaoAtualizacaoTO == null || configuracaoAtualizacaoTO.isPermiteAtualizarDependentes()){
				lista = new GrupoFamiliaDAO(getContext()).findAtivo();

				Collections.sort(lista, (lhs, rhs) -> lhs.getMatricula().compareTo(rhs.getMatricula()));

				// the holder goes to the top of the list
				int index = 0;
				// posTitular ends as the index of the last holder found, or 0 when there is none.
				// The swap moves the item at 0 into the holder's old slot, so with sorted
				// matriculas A, B, C where C is the holder, the result is C, B, A.
				int posTitular = 0;
				for (GrupoFamiliaTO grupoFamiliaTO : lista) {
					if(grupoFamiliaTO.isTitular()){
						posTitular = index;
					}
					index++;
				}
				if(posTitular != 0){
					Collections.swap(lista, 0, posTitular);
				}

			}else{
				GrupoFamiliaTO grupoFamiliaTO = new GrupoFamiliaDAO(getContext()).findLogado();
				lista.add(grupoFamiliaTO);
			}

			return lista;
		}
		
		
		class Processo extends AsyncTask<Void, String, Boolean> {

			private RetornoMensageriaWS<Object, Object> retornoWS;
			
			@Override
			protected Boolean doInBackground(Void... params) {

				try {
					if(isOnline(getActivity())){
						Date inicio = new Date();
						
						ObjectMapper mapper = ProcessoConfiguracao.mapper;
						// Builds the type RetornoMensageriaWS<Object, Object> so the JSON reply is
						// parsed into the generic wrapper whose status and message onPostExecute
						// reads.
						JavaType javaType = mapper.getTypeFactory().constructParametricType(RetornoMensageriaWS.class, Object.class, Object.class);
						
						Map<String, Object> parameters = new HashMap<>();
						parameters.put("matricula", adapter.getGrupoFamiliaTOSelecionado().getMatricula());
						
						String urlPodeSolicitar = customizacaoCliente.getUrlAtualizacaoCadastral() + "formulario/pode_solicitar";
						String json = new RequestHelper(getContext()).get("BeneficiarioFragment", urlPodeSolicitar, parameters);
						retornoWS = mapper.readValue(json, javaType);
						
						// A null parse result counts as failure, so onPostExecute shows the retry
						// dialog.
						if(retornoWS == null){
							return false;
						}
						
						RequestHelper.fakeDelay(inicio);
					}else{
						return false;
					}
				} catch (Exception e) {
					LogHelper.log(e);
					return false;
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean status) {
				if(!isCancelled()){
					if(!status) {
						// Retrying calls refresh, which rebuilds the list and clears the
						// selection, so the user must pick a member again.
						AlertAndroid.showRetryDialog(getActivity(), (dialog, which) -> refresh());
					}else{
						// The server answered but refused the request; its message is shown and
						// the user stays on the list.
						if(!retornoWS.getStatus()){
							showListview();
							AlertAndroid.showCriticaDialog(getContext(), retornoWS.getMensagem());
						}else {
							if(!customizacaoCliente.getAtualizacaoCadatralRequerRelogin()){
								showListview();
								Bundle args = new Bundle();
								args.putParcelable("GrupoFamiliaTOParam", adapter.getGrupoFamiliaTOSelecionado());
								Navigation.findNavController(mainView).navigate(R.id.action_neneficiario_fragment_to_formulario_beficiario_fragment, args);
							}else {
								if(processoFazReloginUsuarioSelecionado != null){
									processoFazReloginUsuarioSelecionado.cancel(true);
								}

								// Runs on THREAD_POOL_EXECUTOR, so it does not queue behind other
								// AsyncTasks on the default serial executor.
								processoFazReloginUsuarioSelecionado = new ProcessoFazReloginUsuarioSelecionado(getActivity(), mainView, getChildFragmentManager());
								processoFazReloginUsuarioSelecionado.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UsuarioTO[0]);
							}
						}
					}
					
					cancel(true);
				}
			}
			
		}

		class ProcessoFazReloginUsuarioSelecionado extends ProcessoVerificaLogin {

			private ProgressDialog progress;

			public ProcessoFazReloginUsuarioSelecionado(Activity activity, FragmentManager fm, FuncionalidadeTP funcionalidadeTP) {
				super(activity, fm, funcionalidadeTP);
			}

			public ProcessoFazReloginUsuarioSelecionado(Activity activity, FragmentManager fm, FuncionalidadeTP funcionalidadeTP, boolean cancelHandle) {
				super(activity, fm, funcionalidadeTP, cancelHandle);
			}

			private ProcessoFazReloginUsuarioSelecionado(Activity activity, FragmentManager fm) {
				super(activity, fm, null, true);
				setHideLoadDefault();
			}

			/**
			 * Processo uses this constructor, which also hands mainView to the parent task; like
			 * the one above, it passes a null FuncionalidadeTP and true, then calls
			 * setHideLoadDefault.
			 */
			private ProcessoFazReloginUsuarioSelecionado(Activity activity, View view, FragmentManager fm) {
				super(activity, fm, view, null, true);
				setHideLoadDefault();
			}

			@Override
			 protected void onPreExecute() {

				super.onPreExecute();

				// The null check shows the non-cancelable dialog at most once per task instance.
				if(progress == null) {
					progress = new ProgressDialog(activityExtended);
					progress.setMessage("Aguarde, buscando as suas informações cadastrais");
					progress.setCancelable(false);
					progress.show();
				}
			}

			@Override
			protected void onPostExecute(Boolean status) {
				if(!isCancelled()){
					if(progress != null && progress.isShowing()){
						progress.dismiss();
					}

					showListview();

					// After a successful relogin the list is reloaded from the DAO. The selection
					// is then pointed at the new object whose matricula matches, compared ignoring
					// case, before navigating.
					if(status){
						adapter.clear();
						adapter.addAll(getFamiliaList());
						adapter.notifyDataSetChanged();

						for (GrupoFamiliaTO grupoFamiliaTO : getFamiliaList()) {
							if(grupoFamiliaTO.getMatricula().equalsIgnoreCase(adapter.getGrupoFamiliaTOSelecionado().getMatricula())){
								adapter.setGrupoFamiliaTOSelecionado(grupoFamiliaTO);
							}
						}

						if(adapter.getGrupoFamiliaTOSelecionado() != null){
							Bundle args = new Bundle();
							args.putParcelable("GrupoFamiliaTOParam", adapter.getGrupoFamiliaTOSelecionado());
							Navigation.findNavController(mainView).navigate(R.id.action_neneficiario_fragment_to_formulario_beficiario_fragment, args);
						}
					}else{
						AlertDialogFragment newInstance = AlertDialogFragment.newInstance(R.string.atencao, R.string.falha_informacoes_beneficiario);
						FragmentTransaction ft = fm.beginTransaction();
						ft.add(newInstance, "AlertDialogFragment");
						// commitAllowingStateLoss lets the alert be added even after the activity
						// has saved its state, where commit would throw.
						ft.commitAllowingStateLoss();
					}
				}

				cancel(true);
			}

		}

		@Override
		protected int getLayout() {
			return R.layout.ly_atualizacao_beneficiario;
		}
		
	}
}
