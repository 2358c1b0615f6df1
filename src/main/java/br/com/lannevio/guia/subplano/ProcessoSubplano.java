package br.com.lannevio.guia.subplano;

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
 * Busca os subplanos de um plano (subplanos?id_operadora=&plano_pai=) em itens. O resultado e
 * false quando a busca falha ou o servico responde status false.
 */
public class ProcessoSubplano extends AsyncTask<Void, String, Boolean> {

    private static final String TAG = "ProcessoSubplano";

    protected Context context;
    protected CustomizacaoCliente customizacaoCliente;
    protected String idOperadora;
    protected PlanoTO planoTO;
    protected List<PlanoTO> itens = new ArrayList<>();

    public ProcessoSubplano(Context context, CustomizacaoCliente customizacaoCliente, String idOperadora, PlanoTO planoTO) {
        this.context = context;
        this.customizacaoCliente = customizacaoCliente;
        this.idOperadora = idOperadora;
        this.planoTO = planoTO;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Map<String, String> parametros = new HashMap<>();
            parametros.put("id_operadora", idOperadora);
            parametros.put("plano_pai", planoTO.getId());

            String url = customizacaoCliente.getUrlBaseServicos() + "subplanos";
            String json = new RequestHelper(context).get(TAG, url, parametros);

            JavaType tipo = ProcessoConfiguracao.mapper.getTypeFactory().constructParametricType(
                    RetornoListaComCriticaGenericWS.class, PlanoTO.class, CriticaTO.class);
            RetornoListaComCriticaGenericWS<PlanoTO, CriticaTO> retorno = ProcessoConfiguracao.mapper.readValue(json, tipo);

            if (!retorno.getStatus()) {
                return false;
            }

            itens = retorno.getData() != null ? retorno.getData() : new ArrayList<PlanoTO>();
            return true;

        } catch (Exception e) {
            LogHelper.log(e);
            return false;
        }
    }
}
