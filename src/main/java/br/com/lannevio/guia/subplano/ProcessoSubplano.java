package br.com.lannevio.guia.subplano;

import android.content.Context;

import br.com.lannevio.guia.plano.ProcessoPlano;
import br.com.lannevio.to.PlanoTO;
import br.com.lannevio.util.CustomizacaoCliente;

import java.util.HashMap;
import java.util.Map;

/**
 * Busca os subplanos de um plano (subplanos?id_operadora=&plano_pai=) em itens. O resultado e
 * false quando a busca falha ou o servico responde status false.
 */
public class ProcessoSubplano extends ProcessoPlano {

    protected PlanoTO planoTO;

    public ProcessoSubplano(Context context, CustomizacaoCliente customizacaoCliente, String idOperadora, PlanoTO planoTO) {
        super(context, customizacaoCliente, idOperadora);
        this.planoTO = planoTO;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Map<String, String> parametros = new HashMap<>();
        parametros.put("id_operadora", idOperadora);
        parametros.put("plano_pai", planoTO.getId());
        return busca("subplanos", parametros);
    }
}
