/*
 * Shows the logged-in member's coparticipation statement for a chosen month, fetched from a web
 * service and shown as pages in a ViewPager. When the view is created, the reference month and
 * year default to today. If the device is online a month/year picker opens; otherwise an offline
 * view and a connectivity receiver wait for the network before opening it. Confirming the picker
 * stores the month and year in fields and starts a Processo task, which builds request parameters
 * from those fields and locally stored user data, fetches and parses the JSON, then fills the
 * pager and, when enabled, action bar tabs. A running task is cancelled before a new one starts
 * and when the fragment is destroyed.
 */
package br.com.lannevio.cassi.utilizacao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.viewpager.widget.ViewPager;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OperadoraTP;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.coparticipacao.CoparticipacaoTO;
import br.com.lannevio.login.LoginTO;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.CriticaMensageriaTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoMensageriaWS;
import br.com.tcsistemas.common.string.StringHelper;

import com.androidquery.AQuery;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradebex.cassi.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class CoparticipacaoTabFragment extends FragmentExtended {

	/**
	 * Built from the first CoparticipacaoTO of the response; its page count and titles also drive
	 * the action bar tabs.
	 */
	private CoparticipacaoTabAdapter adapter;
	private View progress;
	private ViewPager mPager;
	/**
	 * Month is held 1-based (1 to 12), while Calendar.MONTH and the month picker are 0-based, so
	 * every conversion adds or subtracts one.
	 */
	private int mesReferencia;
	private int anoReferencia;
	/**
	 * Only the most recent task is kept, so refresh and onDestroy can cancel it.
	 */
	private Processo processo;
	private View offlineView;
	/**
	 * Non-null only while registered; the receiver clears it after unregistering itself, so
	 * onDestroy unregisters it only if it is still waiting.
	 */
	private BroadcastReceiver onConnectReceiver;
	/**
	 * Root view kept so the cancel and home handlers can find the NavController; the picker dialog
	 * builds its own local view under the same name.
	 */
	private View view;

	private static final String TAG = "CoparticipacaoUtil";

	private CustomizacaoCliente customizacaoCliente;
	private MenuItem menuCompartilhe;
	private MenuItem menuPesquisa;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.ly_tab, null);
		customizacaoCliente = new CustomizacaoCliente(getContext());

		mPager = (ViewPager) view.findViewById(R.id.pager);

		progress = view.findViewById(R.id.progress);
		// The spinner stays visible until the task finishes, or until waitConnection swaps it for
		// the offline view.
		progress.setVisibility(View.VISIBLE);
		offlineView = view.findViewById(R.id.layout_offline);

		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so March yields 2 + 1 = 3.
		mesReferencia = c.get(Calendar.MONTH) + 1;
		anoReferencia = c.get(Calendar.YEAR);

		if(isOnline(getActivity())){
			// true makes cancelling this first picker navigate up, since no month has been loaded
			// yet and there is nothing to show.
			openMesDialog(true);
		}else{
			waitConnection();
		}
		setActionbar();
		setHasOptionsMenu(true);

		return view;

	}

	private void setActionbar() {
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if(actionBar != null) {
			actionBar.setCustomView(R.layout.ly_dash_actionbar);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.COPARTICIPACAO));
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow);
			actionBar.show();
		}
	}

	public void waitConnection() {

		// registra um broadcast no switch de rede para manter ouvindo a rede
		onConnectReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// ao voltar a conexao, reabre a selecao de competencia
				if(isOnline(getActivity())){

					offlineView.setVisibility(View.GONE);
					openMesDialog(true);
					getActivity().unregisterReceiver(onConnectReceiver);
					onConnectReceiver = null;
				}
			}
		};
		// CONNECTIVITY_ACTION fires on every network change; events while still offline are
		// ignored, and the first online event hides the offline view, opens the picker and
		// unregisters, so later changes do not reopen it.
		getActivity().registerReceiver(onConnectReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// coloca no aquery e trata o botao tente novamente
		AQuery aqOffline = new AQuery(offlineView);
		aqOffline.id(R.id.button_tente_novamente).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The retry button opens the picker only when the online check passes.
				if(isOnlineWithPopup(getActivity(), getFragmentManager())){
					
					openMesDialog(true);
				}
			}
		});

		// esconde o loading e apresenta a view offline
		progress.setVisibility(View.GONE);
		offlineView.setVisibility(View.VISIBLE);
	}

	private void openMesDialog(boolean finishOnCancel) {
		AlertDialog dialog = createMesAnoPickerDialog(finishOnCancel);
		dialog.show();
	}

	/**
	 * Cancelling the previous task keeps a slower, older request from overwriting the newer month,
	 * because onPostExecute does nothing for a cancelled task; the empty argument array is passed
	 * because doInBackground ignores its arguments.
	 */
	private void refresh(){

		if(processo!=null){
			processo.cancel(true);
		}
		processo = new Processo();
		AsynctaskHelper.executeAsyncTask(processo, new String[0]);
	}

	/**
	 * Builds a non-cancelable picker that can only close through its buttons; months show
	 * Portuguese names at indexes 0 to 11, and years run from 1969 to the current year.
	 */
	private AlertDialog createMesAnoPickerDialog(final boolean finishOnCancel) {
		final String[] mes = new String[] { "Janeiro", "Fevereiro", "Março",
			"Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro",
			"Outubro", "Novembro", "Dezembro" };

		View view = View.inflate(getActivity(), R.layout.ly_dialog_mes_ano, null);

		final NumberPicker pickerMesInicial = (NumberPicker) view.findViewById(R.id.pickerMesInicial);
		pickerMesInicial.setDisplayedValues(mes);
		pickerMesInicial.setMinValue(0);
		pickerMesInicial.setMaxValue(11);
		pickerMesInicial.setWrapSelectorWheel(false);
		// o picker de mes e indexado a partir de 0
		pickerMesInicial.setValue(mesReferencia - 1); 

		final NumberPicker pickerAnoInicial = (NumberPicker) view.findViewById(R.id.pickerAnoInicial);
		pickerAnoInicial.setMinValue(1969); 
		final Calendar c = Calendar.getInstance();
		int ano = c.get(Calendar.YEAR);
		// The upper bound is the current year, so future years cannot be chosen; anoReferencia
		// always lies in this range because it starts at the current year and is only set from
		// this picker.
		pickerAnoInicial.setMaxValue(ano);
		pickerAnoInicial.setWrapSelectorWheel(false);
		pickerAnoInicial.setValue(anoReferencia);

		TextView tv = (TextView) View.inflate(getActivity(), R.layout.ly_title_popup, null);
		tv.setText(customizacaoCliente.getTextoCoparticipacaoTituloCompetencia());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCustomTitle(tv);
		builder.setView(view)
		.setCancelable(false)

		.setNegativeButton(R.string.cancelar,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// When opened from the calendar menu item, finishOnCancel is false, so cancelling
				// just closes the dialog and keeps the statement already shown.
				if (finishOnCancel) {
					NavController navController = Navigation.findNavController(CoparticipacaoTabFragment.this.view);
					navController.navigateUp();
				}
			}
		})
		.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// Converts the 0-based picker index back to a 1-based month, e.g. index 0
				// (Janeiro) becomes 1.
				mesReferencia = pickerMesInicial.getValue() + 1;
				anoReferencia = pickerAnoInicial.getValue();
				refresh();
			}
		});

		setHasOptionsMenu(true);

		return builder.create();

	}


	class Processo extends AsyncTask<String, String, Boolean> {
		private RetornoMensageriaWS<CoparticipacaoTO, CriticaMensageriaTO> retornoWS;

		// Before running code in the separate thread
		@Override
		protected void onPreExecute() {

			// Hides the offline view and pager and shows the spinner while loading; standard
			// navigation mode removes tabs left from an earlier load.
			if(!this.isCancelled()){
				offlineView.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				mPager.setVisibility(View.GONE);
				((AppCompatActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			}

		};

		/**
		 * Fetches the coparticipation statement in the background and parses the WebService return.
		 */
		protected Boolean doInBackground(String... args) {

			// Returns true whenever the device was online and the request and parse raised
			// nothing, even if the task was cancelled before parsing (retornoWS then stays null);
			// returns false when offline or on any exception, which leads to the failure alert.
			try {

                if (isOnline(getActivity())) {

                    ObjectMapper mapper = ProcessoConfiguracao.mapper;
                    // The parametric type lets Jackson bind the generic data and critique lists of
                    // RetornoMensageriaWS to CoparticipacaoTO and CriticaMensageriaTO.
                    JavaType type = mapper.getTypeFactory().constructParametricType(RetornoMensageriaWS.class,
                            CoparticipacaoTO.class, CriticaMensageriaTO.class);
                    Map<String, String> params = geraParametrosExtratoCoparticipacao();
                    String url = customizacaoCliente.getUrlBaseCoparticipacao() + "listar";
                    RequestHelper requesthelper = new RequestHelper(getActivity());
                    String jsonReturn = requesthelper.get(TAG, url, params);
                    // Parsing is skipped once cancelled because onPostExecute would discard the
                    // result anyway.
                    if (!isCancelled()) {
                        retornoWS = mapper.readValue(jsonReturn, type);
                    }
                    return true;


                }
			}catch (Exception e) {
				LogHelper.log(e);
			}
			return false;
		}

		/**
		 * Builds the query for the whole reference month: dt_inicial is always day 01, and
		 * dt_final is the last day of that month.
		 */
		private Map<String, String> geraParametrosExtratoCoparticipacao() {
			UsuarioDAO userDAO = new UsuarioDAO(getActivity());
			UsuarioTO usuario = userDAO.findUsuario();
			String id_operadora = customizacaoCliente.getIdOperadora();

			// Zero-padded to yyyy-MM-dd, e.g. month 3 becomes "-03-01", so it parses with the
			// pattern below.
			String dataInicialStr = String.format("%04d-%02d-01", anoReferencia, mesReferencia);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date dataInicial = null;

			try {
				dataInicial = sdf.parse(dataInicialStr);
			} catch (ParseException e) {
				LogHelper.log(e);
			}

			Calendar c = Calendar.getInstance();
			c.setTime(dataInicial);

			// getActualMaximum on the parsed first day gives the month's length, e.g. 29 for month
			// 2 of a leap year, so dt_final ends in "-02-29".
			String dataFinalStr = String.format("%04d-%02d-%02d", anoReferencia, mesReferencia, c.getActualMaximum(Calendar.DAY_OF_MONTH));

			Map<String, String> params = new HashMap<String, String>();
			params.put("id_operadora", id_operadora);
			params.put("matricula", usuario.getMatricula());
			params.put("dt_inicial", dataInicialStr);
			params.put("dt_final", dataFinalStr);
			// The stored password is sent Base64-encoded, using the platform default charset for
			// the bytes.
			params.put("senha", new String(Base64.encodeBase64(usuario.getSenha().getBytes())));
			GrupoFamiliaDAO grupoFamiliaDAO = new GrupoFamiliaDAO(getActivity());
			GrupoFamiliaTO grupoTO = grupoFamiliaDAO.findLogado();
			// The access session is sent only when the logged-in group holds a non-blank one.
			if(StringHelper.isNotBlank(grupoTO.getLoginTO().getSESSAO_DE_ACESSO())){
                params.put("sessao_de_acesso", grupoTO.getLoginTO().getSESSAO_DE_ACESSO());
            }

			// parseByCodigo can return null for an unknown code, hence the check before the
			// switch.
			OperadoraTP operadoraTp = OperadoraTP.parseByCodigo(id_operadora);

			if (operadoraTp != null) {
				switch (operadoraTp) {
					case DIVICOM:
						try {
							GrupoFamiliaTO grupoFamiliaTO =
									new GrupoFamiliaDAO(getContext()).findLogado();
							LoginTO loginTo = ProcessoConfiguracao.mapper.readValue(grupoFamiliaTO.getJsonRetornoLogin(), LoginTO.class);
							String idSistemaInterno = loginTo.getID_SISTEMA_INTERNO();
							// Reuses the "matricula" key, so the map's earlier value is replaced
							// by the internal system id read from the stored login JSON; on an
							// IOException the user's original matricula is kept.
							params.put("matricula", idSistemaInterno);
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
				}
			}

			return params;
		};

		/**
		 * After completing background task.
		 */
		@Override
		protected void onPostExecute(Boolean result) {

			//evita crash quando o asynctask volta da cancelação

			if (!this.isCancelled() && getActivity() != null) {
				progress.setVisibility(View.GONE);
				mPager.setVisibility(View.VISIBLE);
				// The transaction is only used on the failure path, to add the alert fragment.
				FragmentTransaction transaction = getFragmentManager().beginTransaction();

				if (!result) {
					// falha geral de acesso, exibe alert e encerra a activity
					AlertDialogFragment alertFragment = AlertDialogFragment.newInstance(R.string.informacao,
							R.string.falha_acesso_servidor);
					alertFragment.setCancelable(false);
					alertFragment.setOnClickPositiveListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();
						}
					});
					// commitAllowingStateLoss lets the alert be added even if the activity state
					// has already been saved while the task ran.
					transaction.add(alertFragment, "AlertDialogFragment").commitAllowingStateLoss();

				}else {

					//Verifica se houve crítica na mensageria e trata a mesma.
					if(retornoWS!= null && !retornoWS.getStatus()){

						// Server-side critiques are shown in a dialog and no adapter is set, so
						// the pager stays empty.
						AlertAndroid.showCriticaDialog(getContext(), retornoWS.getCriticaList());

					}else {
						// Only the first element of the response data list is displayed.
						adapter = new CoparticipacaoTabAdapter(getActivity(), getActivity().getSupportFragmentManager(), (CoparticipacaoTO) retornoWS.getData().get(0));

						mPager.setAdapter(adapter);
                        // Action bar tabs appear only when both the coparticipation and
                        // utilization tabs are enabled; otherwise the pages are reached only by
                        // swiping.
                        if(customizacaoCliente.getUtilizaAbaCoparticipacaoAsBoolean() &&
                                customizacaoCliente.getUtilizaAbaUtilizacaoAsBoolean()){

                            final ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

                            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

                            // Tabs and pager are kept in step both ways: selecting a tab moves the
                            // pager, and the page listener below selects the matching tab on
                            // swipe.
                            ActionBar.TabListener tabListener = new ActionBar.TabListener() {
                                @Override
                                public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                                    mPager.setCurrentItem(tab.getPosition());
                                }

                                @Override
                                public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                                }

                                @Override
                                public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                                }
                            };

                            mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                                @Override
                                public void onPageSelected(int position) {
                                    actionBar.setSelectedNavigationItem(position);
                                }
                            });

                            // Existing tabs are removed first so a reload for another month does
                            // not add a second set.
                            actionBar.removeAllTabs();
                            for (int i = 0; i < adapter.getCount(); i++) {
                                actionBar.addTab(actionBar.newTab().setText(adapter.getPageTitle(i)).setTabListener(tabListener));
                            }
                        }


					}



				}

			}
		}
	}

	/**
	 * Method that creates the options menu with the calendar, search and, when enabled, download items.
	 * 
	 * @param menu - Menu object that was created.
	 * @param container_activity - Layout inflater used to get the menu from the XML.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater container_activity) {
		super.onCreateOptionsMenu(menu, container_activity);
		// Adds the calendar item, which reopens the month picker, and the search item.
		container_activity.inflate(R.menu.menu_calendar, menu);
        container_activity.inflate(R.menu.menu_search2, menu);

		if(customizacaoCliente.getUtilizaExportarExtratoUtilizacao()) {
			container_activity.inflate(R.menu.menu_download, menu);
			menuCompartilhe = menu.findItem(R.id.menu_download);
			if (menuCompartilhe != null) {
				// The download item is added only when export is enabled, and it starts hidden.
				menuCompartilhe.setVisible(false);
			}
		}
	}

	/**
	 * Method that is called after a menu item is selected. Navigates up on home and opens the month picker on the calendar item.
	 *
	 * @param item - MenuItem object that was selected. 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			NavController navController = Navigation.findNavController(view);
			navController.navigateUp();
            return true;
        } else if (itemId == R.id.menu_calendar) {

			if (FragmentExtended.isOnlineWithPopup(getActivity(), getFragmentManager())) {
				// false means cancelling this picker keeps the current statement instead of
				// navigating up.
				openMesDialog(false);
			}

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancelling makes the pending onPostExecute skip its UI work after the fragment is gone.
		if (processo != null) {
			processo.cancel(true);
		}

		// The receiver is still registered only if the connection never came back, so it is
		// unregistered here.
		if (onConnectReceiver != null) {
			getActivity().unregisterReceiver(onConnectReceiver);
		}
	}



}
