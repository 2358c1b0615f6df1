/*
 * Fetches an operator's plans on a background thread and keeps them in itens for the caller to
 * read once the task completes. doInBackground builds the id_operadora parameter and hands off to
 * busca, which subclasses can reuse with another service name and parameters. busca downloads
 * JSON, parses it into a typed list wrapper and reports success as the task's Boolean result.
 */
package br.com.lannevio.guia.plano;

import android.content.Context;
import android.os.AsyncTask;

import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.to.CriticaTO;
import br.com.lannevio.to.PlanoTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;

import com.fasterxml.jackson.databind.JavaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Busca os planos da operadora (planos?id_operadora=) em itens. O resultado e false quando a busca
 * falha ou o servico responde status false.
 */
public class ProcessoPlano extends AsyncTask<Void, String, Boolean> {

    private static final String TAG = "ProcessoPlano";

    protected Context context;
    protected CustomizacaoCliente customizacaoCliente;
    protected String idOperadora;
    /**
     * Starts empty and is replaced only on success, so after a failed busca it keeps whatever it
     * held before.
     */
    protected List<PlanoTO> itens = new ArrayList<>();

    /**
     * Planos da operadora do build.
     */
    public ProcessoPlano(Context context, CustomizacaoCliente customizacaoCliente) {
        // The single-argument form takes the operator id from the configuration.
        this(context, customizacaoCliente, customizacaoCliente.getIdOperadora());
    }

    /**
     * Planos da operadora informada (guia multioperadora).
     */
    public ProcessoPlano(Context context, CustomizacaoCliente customizacaoCliente, String idOperadora) {
        this.context = context;
        this.customizacaoCliente = customizacaoCliente;
        this.idOperadora = idOperadora;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Map<String, String> parametros = new HashMap<>();
        parametros.put("id_operadora", idOperadora);
        return busca("planos", parametros);
    }

    /**
     * Lista de planos do servico (planos ou subplanos) com os parametros, guardada em itens.
     */
    protected Boolean busca(String servico, Map<String, String> parametros) {
        try {
            // The service name is appended directly, so the base URL has to end with its separator
            // for a name such as "planos" to form a valid path.
            String url = customizacaoCliente.getUrlBaseServicos() + servico;
            String json = new RequestHelper(context).get(TAG, url, parametros);

            // The generic type is built at runtime because Java erases type arguments. Without it,
            // Jackson could not map the data entries to PlanoTO.
            JavaType tipo = ProcessoConfiguracao.mapper.getTypeFactory().constructParametricType(
                    RetornoListaComCriticaGenericWS.class, PlanoTO.class, CriticaTO.class);
            RetornoListaComCriticaGenericWS<PlanoTO, CriticaTO> retorno = ProcessoConfiguracao.mapper.readValue(json, tipo);

            // A response with status false counts as failure and leaves itens unchanged.
            if (!retorno.getStatus()) {
                return false;
            }

            // A null data list with status true becomes an empty list, so itens is never null
            // after success.
            itens = retorno.getData() != null ? retorno.getData() : new ArrayList<PlanoTO>();
            return true;

        } catch (Exception e) {
            LogHelper.log(e);
            return false;
        }
    }
}
