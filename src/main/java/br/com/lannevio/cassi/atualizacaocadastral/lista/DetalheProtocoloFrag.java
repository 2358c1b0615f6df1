/*
 * Shows one protocol's detail. The header row is drawn at once from the ProtocoloTO argument
 * through ProtocoloListAdapter.preenche. An AsyncTask then fetches the detail by id_protocolo, and
 * mostra builds the rest of the screen from the first returned wrapper. Each group becomes a
 * heading followed by one two-line row per field, added in order into layout_content. The task
 * lives in processo, is restarted by the retry dialog and is cancelled in onDestroy.
 */
package br.com.lannevio.cassi.atualizacaocadastral.lista;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.cassi.atualizacaocadastral.inclusao.AnexoActivity;
import br.com.lannevio.cassi.atualizacaocadastral.to.ProtocoloDetalheTO;
import br.com.lannevio.cassi.atualizacaocadastral.to.ProtocoloDetalheWrapper;
import br.com.lannevio.cassi.atualizacaocadastral.to.ProtocoloGrupoTO;
import br.com.lannevio.cassi.atualizacaocadastral.to.ProtocoloTO;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.to.CriticaMensageriaTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoMensageriaWS;

import com.bradebex.cassi.R;
import com.fasterxml.jackson.databind.JavaType;

import java.util.HashMap;
import java.util.Map;

/**
 * Detalhe de um protocolo da lista (destino detalhe_eneficiario_fragment, com o ProtocoloTO nos
 * argumentos): o cabeçalho, a observação e os valores enviados por grupo (protocolo/detalhe). Um
 * anexo abre a AnexoActivity.
 */
public class DetalheProtocoloFrag extends FragmentExtended {

	private static final String TAG = "DetalheProtocoloFrag";

	private View viewPrincipal;
	private ProtocoloTO protocoloTO;
	private Processo processo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewPrincipal = inflater.inflate(R.layout.ly_atualizacao_detalhe, container, false);
		// ProtocoloTO must be in the arguments under ProtocoloTO.PARAM. Both preenche and the
		// request read it.
		protocoloTO = (ProtocoloTO) getArguments().getSerializable(ProtocoloTO.PARAM);
		ProtocoloListAdapter.preenche(viewPrincipal, protocoloTO);

		// Every onCreateView starts a new request, because the freshly inflated view is empty and
		// mostra must fill it again.
		processo = new Processo();
		AsynctaskHelper.executeAsyncTask(processo);
		return viewPrincipal;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so mostra never
		// runs on a destroyed fragment.
		if (processo != null) processo.cancel(true);
	}

	private void mostra(ProtocoloDetalheWrapper detalhe) {
		TextView observacao = viewPrincipal.findViewById(R.id.textview_descricao);
		observacao.setText(detalhe.getObservacao());
		LinearLayout conteudo = viewPrincipal.findViewById(R.id.layout_content);
		// A null group list still shows the observation and hides the progress; only the group
		// rows are skipped.
		if (detalhe.getListProtocoloGrupoTO() != null) {
			for (ProtocoloGrupoTO grupo : detalhe.getListProtocoloGrupoTO()) {
				// Inflated with conteudo as parent but not attached, so it gets conteudo's layout
				// params and the addView below adds it exactly once.
				View lyGrupo = LayoutInflater.from(getActivity()).inflate(R.layout.ly_atualizacao_grupo, conteudo, false);
				((TextView) lyGrupo.findViewById(R.id.textview_grupo_cadastro)).setText(grupo.getNome().toUpperCase());
				conteudo.addView(lyGrupo);
				// A group with no campos keeps its heading but gets no rows.
				if (grupo.getCampos() == null) continue;
				for (ProtocoloDetalheTO campo : grupo.getCampos()) {
					View linha = LayoutInflater.from(getActivity()).inflate(R.layout.ly_item_listagem_2_linhas, conteudo, false);
					((TextView) linha.findViewById(R.id.textView1)).setText(campo.getLabel());
					TextView valor = linha.findViewById(R.id.textView2);
					// A row of type file shows a fixed link text and opens AnexoActivity with the
					// value as its extra. Every other type shows the value as plain text.
					if ("file".equals(campo.getTipo())) {
						// o valor de um anexo é o endereço da imagem enviada
						valor.setText(R.string.ver_anexo);
						linha.setOnClickListener(v -> {
							Intent intent = new Intent(getActivity(), AnexoActivity.class);
							intent.putExtra(AnexoActivity.PARAM, campo.getValor());
							startActivity(intent);
						});
					} else {
						valor.setText(campo.getValor());
					}
					conteudo.addView(linha);
				}
			}
		}
		viewPrincipal.findViewById(R.id.progress).setVisibility(View.GONE);
		viewPrincipal.findViewById(R.id.content).setVisibility(View.VISIBLE);
	}

	class Processo extends AsyncTask<Void, String, Boolean> {

		private RetornoMensageriaWS<ProtocoloDetalheWrapper, CriticaMensageriaTO> retornoWS;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(getActivity());
				Map<String, String> parametros = new HashMap<>();
				parametros.put("id_operadora", customizacaoCliente.getIdOperadora());
				parametros.put("id_protocolo", protocoloTO.getIdProtocolo());
				String url = customizacaoCliente.getUrlAtualizacaoCadastral() + "protocolo/detalhe";
				JavaType tipo = ProcessoConfiguracao.mapper.getTypeFactory().constructParametricType(
						RetornoMensageriaWS.class, ProtocoloDetalheWrapper.class, CriticaMensageriaTO.class);
				retornoWS = ProcessoConfiguracao.mapper.readValue(new RequestHelper(getActivity()).get(TAG, url, parametros), tipo);
				// Success needs at least one item in data. Null or empty data is treated like a
				// failed request and leads to the retry dialog.
				return retornoWS.getData() != null && !retornoWS.getData().isEmpty();
			} catch (Exception e) {
				LogHelper.log(e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (isCancelled()) return;
			if (!result) {
				AlertAndroid.showRetryDialog(getActivity(), (dialog, which) -> {
					// The new task replaces processo, so onDestroy cancels the current one.
					processo = new Processo();
					AsynctaskHelper.executeAsyncTask(processo);
				});
			} else {
				// Only the first wrapper is shown; any others are ignored.
				mostra(retornoWS.getData().get(0));
			}
		}
	}
}
