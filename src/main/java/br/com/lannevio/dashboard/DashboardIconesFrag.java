/*
 * Builds the dashboard as rows of tappable feature icons inside the inflated page and rebuilds it
 * when login, relogin or contract-selection broadcasts arrive. It has two modes. When the
 * configured new-dashboard list is non-empty, its items are filtered and shown. Otherwise the
 * legacy feature list is used. Both modes filter items through per-user access records, scoped to
 * the selected contract when contract selection is enabled. They pack icons into horizontal rows
 * of at most the configured column count and append each row to `gridView`. Legacy icons are also
 * recorded in `mapIconesFuncionalidade`, so the inbox receiver can refresh their notification
 * badges. Click handlers route to dialogs, a login check, activities or a feature helper.
 */
package br.com.lannevio.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.Navigation;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OperadoraTP;
import br.com.lannevio.contrato.selecionado.ContratoPrefs;
import br.com.lannevio.epharma.AlertDownloadEPharmaDialogFragment;
import br.com.lannevio.login.ProcessoVerificaLogin;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.persistencia.dao.NotificacaoInboxDAO;
import br.com.lannevio.persistencia.dao.UsuarioAcessoDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.persistencia.po.UsuarioAcessoPO;
import br.com.lannevio.to.ConfiguracaoTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.CodeKt;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.tcsistemas.common.string.StringHelper;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

import com.bradebex.mobile.BuildConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DashboardIconesFrag extends Fragment {

	private CustomizacaoCliente customizacaoCliente;

	/**
	 * Registered in onCreateView for the whole life of the fragment; its non-null value also
	 * serves as the guard for unregistering `inboxReceiver` in the lifecycle methods.
	 */
	private BroadcastReceiver reloginReceiver;

	/**
	 * Vertical container from the page layout; each child is one row of icons, and it is emptied
	 * before every rebuild.
	 */
	private LinearLayout gridView;

	/**
	 * Holds the latest login-check task started by a legacy icon click, so onDestroy can cancel
	 * it.
	 */
	private ProcessoVerificaLogin processoVerificaLogin;

	private BroadcastReceiver inboxReceiver;
	private NotificacaoInboxDAO notificacaoInboxDAO;
	/**
	 * Only legacy mode fills this map, so in new mode the inbox receiver has nothing to update; a
	 * feature drawn again replaces its earlier view under the same key.
	 */
	private Map<FuncionalidadeTP, View> mapIconesFuncionalidade;

	private View view;

	/**
	 * Feature ids checked by escondeFuncionalidadesAgrupamento against new-mode item ids.
	 */
	private int FUNCIONALIDADE_CHAT = 46;
	private int FUNCIONALIDADE_FALE_CASSI = 53;
	private int FUNCIONALIDADE_OUVIDORIA = 68;
	private int FUNCIONALIDADE_VISAO_CASSI = 33;
	private int FUNCIONALIDADE_PUBLICACOES = 18;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// These helpers must exist before the receivers or either fill method run, since all of
		// them read these fields.
		notificacaoInboxDAO = new NotificacaoInboxDAO(getActivity());
		customizacaoCliente = new CustomizacaoCliente(getActivity());
		mapIconesFuncionalidade = new HashMap<>();

		// Kept in a field because new-mode clicks pass it to FuncionalidadeHelper and use it to
		// find the navigation controller.
		this.view = inflater.inflate(R.layout.ly_dashboard_page, null);
		gridView = (LinearLayout) view.findViewById(R.id.grid);

		final Activity activity = getActivity();

		// If the view is created again on the same fragment instance, the previous receiver is
		// dropped first, so only one rebuild listener stays registered.
		if (reloginReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reloginReceiver);
		}

		reloginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The activity is captured when the view is created; a broadcast arriving after it
				// is destroyed is ignored. Rows are removed first so a rebuild does not append a
				// duplicate grid.
				if (activity != null && !activity.isDestroyed()) {
					gridView.removeAllViews();
					// Same mode rule as the first build: a non-null, non-empty new-dashboard list
					// selects the new mode, and anything else falls back to the legacy list.
					if (customizacaoCliente.getNovoDashBoard() != null && !customizacaoCliente.getNovoDashBoard().isEmpty()) {
						fillFuncionalidadeModoNovo();
					} else {
						fillFuncionalidadeModoAntigo();
					}
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Actions.getReLoginAction());
		intentFilter.addAction(Actions.getLoginAction());
		intentFilter.addAction(Actions.getContratoSelecionado());

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(reloginReceiver, intentFilter);

		// On each inbox broadcast, recounts stored notifications for every recorded icon and shows
		// the count on both badge views, or hides them when the count is zero.
		inboxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (Map.Entry<FuncionalidadeTP, View> entry : mapIconesFuncionalidade.entrySet()) {
                    int funcionalidadeCount = notificacaoInboxDAO.countByFuncionalidade(entry.getKey());
                    AQuery query = new AQuery(entry.getValue());
                    if (funcionalidadeCount > 0) {
                        query.id(R.id.textview_badge).visible().text(String.valueOf(funcionalidadeCount));
                        query.id(R.id.imageview_badge).visible();
                    } else {
                        query.id(R.id.textview_badge).gone();
                        query.id(R.id.imageview_badge).gone();
                    }
                }

            }
        };

        IntentFilter intentFilterBadge = new IntentFilter();
        intentFilterBadge.addAction(Actions.getReceiveInbox());
        intentFilterBadge.addAction(Actions.getReadInbox());
        // Also re-registered in onResume and unregistered in onPause and onStop, so badge updates
        // arrive only while the fragment is in the foreground.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(inboxReceiver, intentFilterBadge);
		if(customizacaoCliente.getNovoDashBoard() != null && !customizacaoCliente.getNovoDashBoard().isEmpty()){
			fillFuncionalidadeModoNovo();
		} else {
			fillFuncionalidadeModoAntigo();
		}

		return view;

	}

	/**
	 * Legacy mode: for each feature in the customer's dashboard list, skip it if its access record
	 * says to hide it, otherwise add an icon with label, colour, badge, image and click routing.
	 */
	private void fillFuncionalidadeModoAntigo(){

		List<FuncionalidadeTP> funcionalidadeList = customizacaoCliente.getFuncionalidadeListDashboard();

		// Each icon gets zero width and weight 1. With the row weight sum equal to the column
		// limit, a short last row keeps full-row icon widths; for example, with a limit of 3 and 7
		// icons the rows hold 3, 3 and 1, and the last icon takes one third.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

		ViewGroup.LayoutParams gridParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout gridLayout = new LinearLayout(getActivity());
		gridLayout.setLayoutParams(gridParams);
		gridLayout.setWeightSum(customizacaoCliente.getMaxColumnFuncionalidadePerDashboardPage());
		gridLayout.setOrientation(LinearLayout.HORIZONTAL);

		UsuarioAcessoDAO usuarioAcessoDAO = new UsuarioAcessoDAO(getContext());

		// A null contract id makes the lookups below ignore contracts and search by feature alone.
		String idContratoSelecionado = null;
		if (customizacaoCliente.getUtilizacaSelecaoContratos()) {
			idContratoSelecionado = ContratoPrefs.getCdContratoSelecionado(getContext());
		}

		// Passa por todas as funcionalidades de dashboard
		for (final FuncionalidadeTP item : funcionalidadeList) {

			int idFuncionalidade = item.getCodigo();
			final UsuarioAcessoPO usuarioAcessoPO;

			if (idContratoSelecionado != null) {
				usuarioAcessoPO = usuarioAcessoDAO.findByFuncionalidadeContrato(idContratoSelecionado, idFuncionalidade);
			} else {
				usuarioAcessoPO = usuarioAcessoDAO.findByFuncionalidade(idFuncionalidade);
			}

			// A feature is hidden only when a record exists with the hide flag set; a feature
			// without a record is shown.
			if(usuarioAcessoPO != null && usuarioAcessoPO.getUsuarioAcessoTO().isFgOcultar()) {
				// Não exibir esta item
				continue;
			}

			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Cria um item do tipo Icone para exibir
			View iconeDashboard = inflater.inflate(R.layout.ly_item_dashboard, null);

			//Atualiza lista de icones
			mapIconesFuncionalidade.put(item, iconeDashboard);
			//Conta notificações por funcionalidade
			final int funcionalidadeBadgeCount = notificacaoInboxDAO.countByFuncionalidade(item);

			// Seta o tamanho e margem do icone
			iconeDashboard.setLayoutParams(layoutParams);

			// Atualiza o icone com a imagem especifica do funcionalidadePO
			AQuery aquery = new AQuery(iconeDashboard);

			aquery.id(R.id.textview).text(customizacaoCliente.getLabelDashboard(item));
			// A null colour leaves the label with the layout's default text colour.
			Integer colorLabelDashboard = customizacaoCliente.getCorLabelDashboard(item);
			if(colorLabelDashboard != null){
				aquery.id(R.id.textview).textColor(colorLabelDashboard);
			}

			//Atualiza as notificações de entrada de dados por funcionalidade

			if(funcionalidadeBadgeCount > 0){
				aquery.id(R.id.textview_badge).visible().text(String.valueOf(funcionalidadeBadgeCount));
				aquery.id(R.id.imageview_badge).visible();
			} else {
				aquery.id(R.id.textview_badge).gone();
				aquery.id(R.id.imageview_badge).gone();
			}

			// A resource value of -1 means the feature has no dashboard image, so the image view
			// is hidden.
			if (item.getResDashImage() == -1) {
				aquery.id(cl.json.R.id.image).gone();
			} else {
				aquery.id(cl.json.R.id.image).image(item.getResDashImage()).visible();
			}
			final UsuarioAcessoPO finalUsuarioAcessoPO = usuarioAcessoPO;

			// Configura o clique do icone
			iconeDashboard.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Tapping an icon clears that feature's notifications and broadcasts the
					// receive-inbox action, so the inbox receiver recounts and hides this icon's
					// badge.
					notificacaoInboxDAO.removeByFunciolidade(item);
					LocalBroadcastManager.getInstance(DashboardIconesFrag.this.getActivity()).sendBroadcast(new Intent(Actions.getReceiveInbox()));

					// When feature blocking is on, every feature except REDE_CREDENCIADA shows the
					// configured block message instead of opening.
					if(item != FuncionalidadeTP.REDE_CREDENCIADA && customizacaoCliente.getBloqueiaFuncionalidadeAsBoolean()){
						AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(getString(R.string.app_name), null , customizacaoCliente.getMensagemBloqueioFuncionalidade());
						alertDialogFragment.show(getFragmentManager(), null);
					}
					else {

						boolean isPackageInstalled = FragmentExtended.isPackageInstalled("br.com.lannevio.epharma.guia", DashboardIconesFrag.this.getActivity());

						// Branches are tried in order: EPHARMA without its companion package
						// offers a store download, login-required features check permission, then
						// a feature activity class is started, then an initializer is run. If none
						// applies, the tap does nothing beyond clearing notifications.
						if (item == FuncionalidadeTP.EPHARMA && !isPackageInstalled) {

							AlertDownloadEPharmaDialogFragment alertDownloadEPharmaDialogFragment = new AlertDownloadEPharmaDialogFragment();
							alertDownloadEPharmaDialogFragment.setOnClickPositiveListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Uri uri = Uri.parse("market://details?id=br.com.lannevio.epharma.guia");
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									DashboardIconesFrag.this.startActivity(intent);
								}
							});

							alertDownloadEPharmaDialogFragment.show(DashboardIconesFrag.this.getFragmentManager(), "alert_epharma");

						} else if (item.isNeedLogin(getContext()) && customizacaoCliente.getUtilizaLoginAsBoolean()) {
							// Access is denied only when a record exists without permission; a
							// missing record goes on to the login check.
							if (finalUsuarioAcessoPO != null && !finalUsuarioAcessoPO.getUsuarioAcessoTO().isHasPermissao()) {
								String msg;

								String label = customizacaoCliente.getLabelDashboard(item);
								String msgPadrao = getContext().getString(R.string.acesso_negado);

								// The message is chosen by precedence: the record's block message
								// when it is not blank, otherwise the custom menu message when
								// CodeKt enables it, otherwise the default access-denied text.
								if (CodeKt.isToUseCustomMessageMenu(getContext(), item)) {
									msgPadrao = CodeKt.customMessageMenu(getContext(), label);
								}

								if (StringHelper.isNotBlank(usuarioAcessoPO.getUsuarioAcessoTO().getMsgBloqueio())) {
									msg = usuarioAcessoPO.getUsuarioAcessoTO().getMsgBloqueio();
								} else {
									msg = msgPadrao;
								}

								AlertAndroid.showCriticaDialog(getContext(), msg);
							} else {
								// The task is kept in the field so that onDestroy can cancel it;
								// it runs with an empty user array.
								processoVerificaLogin = new ProcessoVerificaLogin(DashboardIconesFrag.this.getActivity(),
										DashboardIconesFrag.this.getFragmentManager(), item);
								AsynctaskHelper.executeAsyncTask(processoVerificaLogin, new UsuarioTO[0]);
							}

						} else if (item.getFuncionalidadeClazz(getContext()) != null) {
							startActivity(new Intent(getActivity(), item.getFuncionalidadeClazz(getContext())));
						} else if (item.getInicializadorFuncionalidade() != null) {
							item.getInicializadorFuncionalidade().inicializaFuncionalidade(DashboardIconesFrag.this.getActivity());
						}

					}

				}

			});

			gridLayout.addView(iconeDashboard);

			//Cria uma nova linha
			if(gridLayout.getChildCount() >= customizacaoCliente.getMaxColumnFuncionalidadePerDashboardPage()){
				gridView.addView(gridLayout);
				gridLayout = new LinearLayout(getActivity());
				gridLayout.setLayoutParams(gridParams);
				gridLayout.setWeightSum(customizacaoCliente.getMaxColumnFuncionalidadePerDashboardPage());
				gridLayout.setOrientation(LinearLayout.HORIZONTAL);
			}
		}

		// Appends the last partial row; an empty feature list adds no row.
		if(gridLayout.getChildCount() > 0){
			gridView.addView(gridLayout);
		}

	}

	// Retorna false para as funcionalidades agrupadas quando a operadora é CASSI
	private boolean escondeFuncionalidadesAgrupamento(int idBotao) {

		// Returns false, meaning do not show, only when the operator parsed from a fresh
		// customization equals OperadoraTP.CASSI and the id is one of the five listed. For
		// example, under that operator an id equal to FUNCIONALIDADE_CHAT gives false, and under
		// any other operator every id gives true.
		ArrayList<Integer> botoesAgrupados = new ArrayList<>();
		botoesAgrupados.add(FUNCIONALIDADE_CHAT);
		botoesAgrupados.add(FUNCIONALIDADE_FALE_CASSI);
		botoesAgrupados.add(FUNCIONALIDADE_OUVIDORIA);
		botoesAgrupados.add(FUNCIONALIDADE_VISAO_CASSI);
		botoesAgrupados.add(FUNCIONALIDADE_PUBLICACOES);

		if (OperadoraTP.parseByCodigo(new CustomizacaoCliente(getContext()).getIdOperadora()) == OperadoraTP.CASSI) {
			for (Integer id : botoesAgrupados) {
				if(idBotao == id) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * New mode: filters the configured dashboard items into a display list first, then builds one
	 * icon per remaining item with colour, drawable and click routing taken from the item itself.
	 */
	private void fillFuncionalidadeModoNovo(){

		List<ConfiguracaoTO.DashboardItem> dashboardItens = customizacaoCliente.getNovoDashBoard();

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

		ViewGroup.LayoutParams gridParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout gridLayout = new LinearLayout(getActivity());
		gridLayout.setLayoutParams(gridParams);
		gridLayout.setWeightSum(customizacaoCliente.getMaxColumnFuncionalidadePerDashboardPage());
		gridLayout.setOrientation(LinearLayout.HORIZONTAL);

		List<ConfiguracaoTO.DashboardItem> dashboardItensExibir = new ArrayList<>();

		UsuarioDAO usuarioDAO = new UsuarioDAO(getActivity());
		// A stored user means access records apply; without one, items flagged as hidden for
		// visitors are dropped. Both paths also apply the grouping filter.
		if (usuarioDAO.findUsuario() != null) {
			UsuarioAcessoDAO usuarioAcessoDAO = new UsuarioAcessoDAO(getContext());

			String idContratoSelecionado = null;
			if (customizacaoCliente.getUtilizacaSelecaoContratos()) {
				idContratoSelecionado = ContratoPrefs.getCdContratoSelecionado(getContext());
			}

			for (ConfiguracaoTO.DashboardItem item : dashboardItens) {

				int idFuncionalidade = item.getId();

				final UsuarioAcessoPO usuarioAcessoPO;

				if (idContratoSelecionado != null) {
					usuarioAcessoPO = usuarioAcessoDAO.findByFuncionalidadeContrato(idContratoSelecionado, idFuncionalidade);
				} else {
					usuarioAcessoPO = usuarioAcessoDAO.findByFuncionalidade(idFuncionalidade);
				}

				// An item without an access record is shown, subject only to the grouping filter.
				if (usuarioAcessoPO == null) {
					if(escondeFuncionalidadesAgrupamento(item.getId())) {
						dashboardItensExibir.add(item);
					}
					continue;
				}

				if (usuarioAcessoPO.getUsuarioAcessoTO().isFgOcultar() == false) {
					if(escondeFuncionalidadesAgrupamento(item.getId())) {
						dashboardItensExibir.add(item);
					}
				}
			}
		} else {
			for (ConfiguracaoTO.DashboardItem item : dashboardItens) {
				if (item.isEscondeParaVisitante() == false) {
					if(escondeFuncionalidadesAgrupamento(item.getId())) {
						dashboardItensExibir.add(item);
					}
				}
			}
		}

		// Passa por todas as funcionalidades de dashboard
		for (final ConfiguracaoTO.DashboardItem item : dashboardItensExibir) {

			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Cria um item do tipo Icone para exibir
			View iconeDashboard = inflater.inflate(R.layout.ly_item_dashboard, null);

			// Seta o tamanho e margem do icone
			iconeDashboard.setLayoutParams(layoutParams);

			// Atualiza o icone com a imagem especifica do funcionalidadePO
			AQuery aquery = new AQuery(iconeDashboard);

			aquery.id(R.id.textview).text(item.getLabel());
			// Any exception from parsing the colour string is only logged, and the label keeps the
			// layout's default colour.
			try {
				Integer c = Color.parseColor(item.getCorIcone());
				aquery.id(R.id.textview).textColor(c);
			}catch (Exception e){
				e.printStackTrace();
			}

			// Oculta notificações inbox no dashboard
			aquery.id(R.id.textview_badge).gone();
			aquery.id(R.id.imageview_badge).gone();

			// The icon is looked up by its drawable resource name in this app's package;
			// getIdentifier returns 0 when no drawable matches.
			int imageDrawableId = getActivity().getResources().getIdentifier(item.getIcone(), "drawable", getActivity().getPackageName());
			aquery.id(cl.json.R.id.image).image(imageDrawableId).visible();

			// Configura o clique do icone
			iconeDashboard.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// An item whose minimum Android version code is above this build's version
					// code does not open; instead a dialog offers an app update.
					if (item.getVersionMinimalAndroid() > BuildConfig.VERSION_CODE) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
						alertDialogBuilder.setTitle(R.string.app_name)
								.setMessage(item.getVersionMinimalMsg())
								.setPositiveButton(R.string.atualizar,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
																int which) {

												try {
													// Opens this app's store listing, restricted to the
													// Play Store app; any failure, such as no store app
													// being present, is swallowed and nothing happens.
													final String appPackageName = getContext().getPackageName();
													Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
													intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
													intent.setPackage("com.android.vending");
													startActivity(intent);

												} catch (Exception e) {
												}

											}
										})
								.setNegativeButton(R.string.fechar,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
																int which) {
											}
										});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					} else {
						// Routing order: grouped items open GrupoActivity with the item as an
						// extra. Login-required items open only when logged in and otherwise
						// navigate to the config fragment. All other items open directly.
						if(item.isGrouped()){
							Intent intent = new Intent(getActivity(), GrupoActivity.class);
							intent.putExtra(GrupoActivity.PARAM_DATA, item);
							startActivity(intent);
						} else if(item.isLoginObrigatorio()){
							if(isLogado()){
								new FuncionalidadeHelper(getActivity(), item,view).open();
							} else {
								Navigation.findNavController(DashboardIconesFrag.this.view).navigate(R.id.config_fragment);
							}
						}
						else {
							new FuncionalidadeHelper(getActivity(), item,view).open();
						}
					}

				}

			});

			gridLayout.addView(iconeDashboard);

			//Cria uma nova linha
			if(gridLayout.getChildCount() >= customizacaoCliente.getMaxColumnFuncionalidadePerDashboardPage()){
				gridView.addView(gridLayout);
				gridLayout = new LinearLayout(getActivity());
				gridLayout.setLayoutParams(gridParams);
				gridLayout.setWeightSum(customizacaoCliente.getMaxColumnFuncionalidadePerDashboardPage());
				gridLayout.setOrientation(LinearLayout.HORIZONTAL);
			}
		}

		if(gridLayout.getChildCount() > 0){
			gridView.addView(gridLayout);
		}

	}

	private boolean isLogado(){
		// A user counts as logged in when a logged family-group record exists; the filter in
		// fillFuncionalidadeModoNovo checks UsuarioDAO instead.
		return new GrupoFamiliaDAO(getContext()).findLogado() != null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a login check still running from a legacy icon click.
		if(processoVerificaLogin != null){
			processoVerificaLogin.cancel(true);
		}
		// Both receivers were registered together in onCreateView, so a non-null relogin receiver
		// means both can be unregistered.
		if(reloginReceiver != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(inboxReceiver);
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reloginReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(inboxReceiver != null){
			IntentFilter intentFilterBadge = new IntentFilter();
			intentFilterBadge.addAction(Actions.getReceiveInbox());
			intentFilterBadge.addAction(Actions.getReadInbox());
			// Unregistering before registering keeps repeated resumes from stacking duplicate
			// registrations of the same receiver.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(inboxReceiver);
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(inboxReceiver, intentFilterBadge);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only badge updates stop here; the relogin receiver stays registered until onDestroy, so
		// rebuilds still happen while the fragment is paused.
		if(reloginReceiver != null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(inboxReceiver);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(reloginReceiver != null){
			// Repeats the onPause unregister; LocalBroadcastManager simply returns when the
			// receiver is no longer registered.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(inboxReceiver);
		}
	}
}
