/*
 * Abstract base for loading the logged-in family's registration update protocols; subclasses read
 * the results from the protected fields once the task finishes. doInBackground sends the operator
 * id, mshash and the logged user's matricula to protocolo/listar and reads the reply as a JSON
 * tree. It then binds the first data element twice, once as the page with the protocol list and
 * once as the update settings.
 */
package br.com.lannevio.cassi.atualizacaocadastral.lista;

import android.content.Context;
import android.os.AsyncTask;

import br.com.lannevio.cassi.atualizacaocadastral.to.ConfiguracaoAtualizacaoTO;
import br.com.lannevio.cassi.atualizacaocadastral.to.ProtocoloTO;
import br.com.lannevio.cassi.atualizacaocadastral.to.ProtocoloWrapper;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Busca os protocolos de atualização cadastral da família do usuário logado (protocolo/listar).
 * O primeiro item de data traz a página (ProtocoloWrapper) e a configuração da atualização
 * (ConfiguracaoAtualizacaoTO). O resultado é false quando a busca falha ou o serviço recusa.
 */
public abstract class ProtocoloListProcesso extends AsyncTask<Void, String, Boolean> {

	private static final String TAG = "ProtocoloListProcesso";

	protected Context context;
	protected CustomizacaoCliente customizacaoCliente;
	protected String idOperadora;
	/**
	 * Starts empty and stays empty when the page has no protocol list, so subclasses can iterate
	 * without a null check.
	 */
	protected List<ProtocoloTO> itens = new ArrayList<>();
	/**
	 * Stays null whenever the task returns false, and so does wrapper.
	 */
	protected ConfiguracaoAtualizacaoTO configuracao;
	protected ProtocoloWrapper wrapper;

	public ProtocoloListProcesso(Context context, CustomizacaoCliente customizacaoCliente, String idOperadora) {
		this.context = context;
		this.customizacaoCliente = customizacaoCliente;
		this.idOperadora = idOperadora;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			GrupoFamiliaTO logado = new GrupoFamiliaDAO(context).findLogado();
			Map<String, String> parametros = new HashMap<>();
			parametros.put("id_operadora", idOperadora);
			parametros.put("mshash", customizacaoCliente.getMsHash());
			// With no logged-in row, matricula is put as null instead of failing here.
			parametros.put("matricula", logado != null ? logado.getMatricula() : null);

			String url = customizacaoCliente.getUrlAtualizacaoCadastral() + "protocolo/listar";
			JsonNode retorno = ProcessoConfiguracao.mapper.readTree(new RequestHelper(context).get(TAG, url, parametros));
			// path returns a missing node instead of null. An absent status therefore reads as
			// false and an absent data array has size 0, and either case returns false without
			// throwing.
			if (!retorno.path("status").asBoolean() || retorno.path("data").size() == 0) {
				return false;
			}
			JsonNode pagina = retorno.path("data").get(0);
			// The same JSON object is read into both classes, so the protocol page and the update
			// settings sit side by side in one data element.
			wrapper = ProcessoConfiguracao.mapper.treeToValue(pagina, ProtocoloWrapper.class);
			configuracao = ProcessoConfiguracao.mapper.treeToValue(pagina, ConfiguracaoAtualizacaoTO.class);
			if (wrapper.getListProtocoloTO() != null) {
				itens = wrapper.getListProtocoloTO();
			}
			return true;
		} catch (Exception e) {
			LogHelper.log(e);
			return false;
		}
	}
}
