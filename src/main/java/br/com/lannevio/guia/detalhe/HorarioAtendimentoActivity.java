/*
 * Shows a care provider's opening hours as a list inside a host activity. The activity supplies
 * the title and a fragment that receives the intent extras as its arguments. The fragment reads
 * the provider and operator id from those arguments and sets up the action bar. When online, it
 * starts a background task that queries the horario_prestador service, turns each JSON entry into
 * a two-line row and binds the rows to the list. Being offline or getting an empty result ends in
 * a dialog whose OK navigates back, while a failed request only shows an error dialog.
 */
package br.com.lannevio.guia.detalhe;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.HorarioAtendimentoTO;
import br.com.lannevio.to.PrestadorTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.JSONUtils;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.bradebex.cassi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HorarioAtendimentoActivity extends ContainerFragActivity
{

	@Override
	public String getActivityTitle()
	{
		// Uses the same customized label that the fragment's action bar shows as its title.
		return new CustomizacaoCliente(this).getLabelHorarioAtendimento();
	}

	@Override
	public Fragment getFragment()
	{
		HorarioAtendimentoFrag fragment = new HorarioAtendimentoFrag();
		// Handing the extras over as arguments is how the fragment gets prestadorTO and the
		// operator id; without them both stay null.
		fragment.setArguments(getIntent().getExtras());

		return fragment;
	}

	public static class HorarioAtendimentoFrag extends FragmentExtended
	{
		private ListView				listView;
		/**
		 * Stays null until onCreateView reads the arguments; doInBackground dereferences it when
		 * reading cpf_cnpj.
		 */
		private PrestadorTO				prestadorTO	= null;
		private CustomizacaoCliente		customizacaoCliente;

		/**
		 * Kept so onDestroy can cancel the running request and close its progress dialog; stays
		 * null when the device was offline.
		 */
		private Processo				processo;

		private String					idOperadora;

		/**
		 * Holds the last dialog built by alertIsEmpty or alertIsError.
		 */
		private AlertDialog				alerta;

		private NavController navController;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			customizacaoCliente = new CustomizacaoCliente(getActivity());
			new AnalyticsHelper(getContext()).trackScreen(R.string.horario_de_atendimento);
			// Resolved from the host activity's layoutFrag container; the up button and both
			// navigating dialogs depend on it.
			this.navController = Navigation.findNavController(getActivity(), R.id.layoutFrag);
			// Must run after customizacaoCliente is assigned, because the title comes from it.
			actionBar();

			Bundle arguments = getArguments();
			// Without arguments prestadorTO stays null, so the task's catch block turns the
			// resulting exception into the search-error dialog.
			if(arguments != null)
			{
				prestadorTO = (PrestadorTO) arguments.getSerializable("prestadorTO");
				idOperadora = arguments.getString("OperadoraGuiaTO.PARAM");
			}

			View view = inflater.inflate(R.layout.ly_listagem, null, false);

			listView = view.findViewById(R.id.listView);
			// A transparent selector keeps tapped rows from being highlighted, since rows have no
			// action.
			listView.setSelector(android.R.color.transparent);

			// The request runs only when online; otherwise the offline dialog is shown and its OK
			// leaves the screen.
			if(isOnline())
			{
				processo = new Processo(getContext());
				AsynctaskHelper.executeAsyncTask(processo, new Void[0]);
			}
			else
				alertIsError();

			// Needed for onOptionsItemSelected to receive the home (up arrow) item.
			setHasOptionsMenu(true);

			return view;
		}

		private void actionBar()
		{
			ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
			if(ab != null)
			{
				ab.setCustomView(R.layout.ly_dash_actionbar);
				ab.setDisplayShowTitleEnabled(true);
				ab.setTitle(customizacaoCliente.getLabelHorarioAtendimento());
				ab.setSubtitle("");
				// The custom view is set but not displayed, so the plain title and empty subtitle
				// are what appear.
				ab.setDisplayShowCustomEnabled(false);
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setHomeAsUpIndicator(R.drawable.ic_arrow);
				ab.show();
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
			// The up arrow pops the navigation back stack instead of finishing the activity.
			if (item.getItemId() == android.R.id.home)
			{
				navController.popBackStack();
				return true;
			}

			return super.onOptionsItemSelected(item);
		}

		/**
		 * Builds the request on the UI thread, runs it in doInBackground and fills itens there,
		 * then reads itens back in onPostExecute on the UI thread to pick error, empty or list.
		 */
		class Processo extends AsyncTask<Void, String, Boolean>
		{
			/**
			 * Set to the exception message when the request fails.
			 */
			String													msg;
			private ProgressDialog									progress;
			private AlertDialog.Builder								builder;
			private final Context									context;
			/**
			 * Each map is one row, keyed by the string form of the two text view ids so the keys
			 * match the from array given to SimpleAdapter.
			 */
			private final ArrayList<Map<String, String>>			itens	= new ArrayList<Map<String, String>>();

			public Processo(Context context)
			{
				this.context = context;
			}

			@Override
			protected void onPreExecute()
			{
				// Shown before the request starts; dismissed in onPostExecute or, if the fragment
				// goes away first, in onDestroy.
				progress = new ProgressDialog(context);
				progress.setMessage(getResources().getString(R.string.carregando_));
				progress.show();
				builder = new AlertDialog.Builder(context);
			}

			@Override
			protected Boolean doInBackground(Void... params)
			{
				try
				{
					// The operator id is sent twice, under id_operadoras and under ope.
					Map<String, String> params2 = new HashMap<String, String>();
					params2.put("id_operadoras", idOperadora);
					params2.put("ope", idOperadora);
					params2.put("cpf_cnpj", prestadorTO.getCpf_cnpj());
					// sq_end is added only when the provider has a nonblank address sequence.
					if (StringHelper.isNotBlank(prestadorTO.getSequencial_endereco()))
					{
						params2.put("sq_end", prestadorTO.getSequencial_endereco());
					}

					UsuarioDAO usuarioDAO = new UsuarioDAO(getActivity());
					UsuarioTO usuarioTO = usuarioDAO.findUsuario();

					// empresa is sent only when a stored user exists and has a nonblank company.
					if (usuarioTO != null && StringHelper.isNotBlank(usuarioTO.getEmpresa()))
					{
						params2.put("empresa", usuarioTO.getEmpresa());
					}

					String urlServicoHorario = customizacaoCliente.getUrlBaseServicos() + "horario_prestador.php";

					RequestHelper requestHelper = new RequestHelper(getActivity());
					// The first argument is a tag string; the map is sent as query parameters of a
					// GET.
					String resposta = requestHelper.get("ProcessoHorarioAtend", urlServicoHorario, params2);

					JSONObject json = new JSONObject(resposta);
					// The response must be an object holding a horario_prestador array; a missing
					// key or invalid JSON throws and takes the failure path.
					JSONArray jsonArray = json.getJSONArray("horario_prestador");
					for(int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						HorarioAtendimentoTO horarioAtendimentoTO = new HorarioAtendimentoTO();

						// Copies the JSON entry's values into the transfer object before its two
						// display fields are read.
						JSONUtils.parseJsonObjectToObject(jsonObject, horarioAtendimentoTO);

						Map<String, String> map = new HashMap<String, String>();
						// The key is the numeric view id turned into text, e.g. an id of
						// 2131230900 becomes "2131230900", matching the adapter's from entry.
						map.put(R.id.textView1 + "", horarioAtendimentoTO.getTitulo_horario());
						map.put(R.id.textView2 + "", horarioAtendimentoTO.getDsHorario());

						itens.add(map);
					}
				}
				catch(Exception e)
				{
					// Any exception, whether network, JSON or a null provider, is logged and
					// reported as false.
					LogHelper.log(e);
					msg = e.getMessage();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				// Dismissed first so no result path leaves the spinner on screen.
				progress.dismiss();

				if(!result)
				{
					// On failure a generic search-error dialog is shown; its OK has no listener,
					// so the user stays on this screen.
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setMessage(getResources().getString(R.string.erro_na_busca));
					builder.setPositiveButton(R.string.ok, null);
					builder.create().show();
				}
				else if (itens.isEmpty())
				{
					// A successful request with zero entries counts as no information and leads
					// back.
					alertIsEmpty();
				}
				else
				{
					// SimpleAdapter pairs from and to by position: key of textView1 fills
					// textView1, key of textView2 fills textView2, in each row of the two-line
					// layout.
					SimpleAdapter adapter = new SimpleAdapter(context, itens, R.layout.ly_item_listagem_2_linhas, new String[] { R.id.textView1 + "", R.id.textView2 + "" }, new int[] {
							R.id.textView1, R.id.textView2 });
					listView.setAdapter(adapter);
				}
			}

			private void alertIsEmpty()
			{
				// OK on this dialog navigates up, closing the hours screen.
				AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
				builder.setTitle(R.string.informacao);
				builder.setMessage(R.string.nao_existe_informacao);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						navController.navigateUp();
					}
				});

				alerta = builder.create();
				alerta.show();
			}
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();

			// processo is null when the device was offline, so there is no task or progress dialog
			// to close.
			if(processo != null)
			{
				processo.cancel(true);
				processo.progress.dismiss();
			}
		}

		/**
		 * Offline dialog; OK navigates up since nothing can be loaded.
		 */
		private void alertIsError()
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
			builder.setTitle(R.string.informacao);
			builder.setMessage(R.string.a_sua_conexao_de_internet_indisponivel);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					navController.navigateUp();
				}
			});

			alerta = builder.create();
			alerta.show();
		}
	}
}
