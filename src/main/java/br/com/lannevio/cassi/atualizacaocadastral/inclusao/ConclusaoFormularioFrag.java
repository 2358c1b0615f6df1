/*
 * A single AsyncTask held in processo does the network work. onCreateView starts it once, the
 * retry dialog replaces it with a fresh one, and onDestroy cancels whichever is current. The task
 * builds the request from the operator settings and the fragment arguments, then parses the reply
 * with the shared Jackson mapper. onPostExecute then chooses between a retry dialog, the service's
 * criticisms with a pop back, and filling the protocol views in viewPrincipal.
 */
package br.com.lannevio.cassi.atualizacaocadastral.inclusao;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.cassi.atualizacaocadastral.to.CadastroConfirmacaoTO;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.to.CriticaMensageriaTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoMensageriaWS;
import br.com.tcsistemas.common.date.DataHelper;

import com.bradebex.cassi.R;
import com.fasterxml.jackson.databind.JavaType;

import java.util.HashMap;
import java.util.Map;

/**
 * Conclusão do formulário (destino conclusao_formulario_beficiario_fragment): envia os valores
 * juntados pelo FormularioFragment (FormularioActivity.PARAM) do beneficiário em
 * formulario/salvar e mostra o protocolo recebido. Recusado, mostra as críticas e volta ao
 * formulário; o botão leva à lista de protocolos.
 */
public class ConclusaoFormularioFrag extends FragmentExtended {

	private static final String TAG = "ConclusaoFormulario";

	private View viewPrincipal;
	/**
	 * Non-null after the first onCreateView. The check below stops a recreated view, for example
	 * one rebuilt from the back stack, from posting the form a second time.
	 */
	private Processo processo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewPrincipal = inflater.inflate(R.layout.ly_atualizacao_conclusao, container, false);
		viewPrincipal.findViewById(R.id.button).setOnClickListener(v -> abreLista());
		if (processo == null) {
			processo = new Processo();
			AsynctaskHelper.executeAsyncTask(processo);
		}
		return viewPrincipal;
	}

	@Override
	public void onDestroy() {
		if (processo != null) {
			// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no dialog or
			// view update runs for a destroyed fragment.
			processo.cancel(true);
		}
		super.onDestroy();
	}

	private void abreLista() {
		NavController navController = Navigation.findNavController(viewPrincipal);
		// popBackStack returns false when the list screen is not on the back stack. The code then
		// navigates there, popping everything above the dashboard so that Back from the list
		// returns to the dashboard.
		if (!navController.popBackStack(R.id.atualizacao_cadastral_fragment, false)) {
			navController.navigate(R.id.atualizacao_cadastral_fragment, null,
					new NavOptions.Builder().setPopUpTo(R.id.dashboard_fragment, false).build());
		}
	}

	class Processo extends AsyncTask<Void, String, Boolean> {

		private RetornoMensageriaWS<CadastroConfirmacaoTO, CriticaMensageriaTO> retornoWS;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(getActivity());
				// The beneficiary must be a Serializable argument under GrupoFamiliaTOParam. If it
				// is missing, the call throws, and the catch below turns that into a failed
				// request.
				GrupoFamiliaTO grupoFamiliaTO = (GrupoFamiliaTO) getArguments().getSerializable("GrupoFamiliaTOParam");
				Map<String, String> parametros = new HashMap<>();
				parametros.put("id_operadora", customizacaoCliente.getIdOperadora());
				parametros.put("mshash", customizacaoCliente.getMsHash());
				parametros.put("matricula", grupoFamiliaTO.getMatricula());
				// The form data is passed through unchanged as one string parameter.
				parametros.put("dados", getArguments().getString(FormularioActivity.PARAM));
				String url = customizacaoCliente.getUrlAtualizacaoCadastral() + "formulario/salvar";
				JavaType tipo = ProcessoConfiguracao.mapper.getTypeFactory().constructParametricType(
						RetornoMensageriaWS.class, CadastroConfirmacaoTO.class, CriticaMensageriaTO.class);
				retornoWS = ProcessoConfiguracao.mapper.readValue(new RequestHelper(getActivity()).post(TAG, url, parametros), tipo);
				// True here only means the reply was parsed. Whether the service accepted it is
				// decided in onPostExecute.
				return true;
			} catch (Exception e) {
				LogHelper.log(e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (isCancelled()) return;
			if (!result) {
				// The retry action starts a new task and stores it in processo, so onDestroy still
				// cancels the current one.
				AlertAndroid.showRetryDialog(getActivity(), (dialog, which) -> {
					processo = new Processo();
					AsynctaskHelper.executeAsyncTask(processo);
				});
			} else if (!retornoWS.getStatus() || retornoWS.getData() == null || retornoWS.getData().isEmpty()) {
				AlertAndroid.showCriticaDialog(getContext(), retornoWS.getCriticaList());
				Navigation.findNavController(viewPrincipal).popBackStack();
			} else {
				// Only the first item of data is read. A missing date leaves the date text empty
				// instead of being passed to DataHelper.format.
				CadastroConfirmacaoTO confirmacao = retornoWS.getData().get(0);
				((TextView) viewPrincipal.findViewById(R.id.textview_protocolo)).setText(getString(R.string.protocolo_n, confirmacao.getProtocolo()));
				((TextView) viewPrincipal.findViewById(R.id.textview_data)).setText(
						confirmacao.getData() != null ? DataHelper.format(confirmacao.getData()) : "");
				((TextView) viewPrincipal.findViewById(R.id.textview_descricao)).setText(confirmacao.getAlerta());
				// Progress and content are swapped only here, on success.
				viewPrincipal.findViewById(R.id.progress).setVisibility(View.GONE);
				viewPrincipal.findViewById(R.id.content).setVisibility(View.VISIBLE);
			}
		}
	}
}
