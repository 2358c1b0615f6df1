package br.com.lannevio.contato;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.persistencia.dao.ContatoDAO;
import br.com.lannevio.persistencia.po.ContatoPO;
import br.com.lannevio.to.ContatoTO;
import br.com.lannevio.to.CriticaTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;

import com.fasterxml.jackson.databind.JavaType;

import java.util.HashMap;
import java.util.Map;

/**
 * Baixa os contatos da operadora (contatos?id_operadora=), substitui os gravados no ContatoDAO e
 * marca "pref_cache_contatos", para a abertura do app nao buscar de novo.
 */
public class ProcessoContato extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "ProcessoContato";

    private final Context context;

    public ProcessoContato(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(context);

            Map<String, String> params = new HashMap<>();
            params.put("id_operadora", customizacaoCliente.getIdOperadora());

            String url = customizacaoCliente.getUrlBaseServicos() + "contatos";
            String json = new RequestHelper(context).get(TAG, url, params);

            JavaType tipo = ProcessoConfiguracao.mapper.getTypeFactory().constructParametricType(
                    RetornoListaComCriticaGenericWS.class, ContatoTO.class, CriticaTO.class);
            RetornoListaComCriticaGenericWS<ContatoTO, CriticaTO> retorno = ProcessoConfiguracao.mapper.readValue(json, tipo);

            if (!retorno.getStatus() || retorno.getData() == null || isCancelled()) {
                return false;
            }

            ContatoDAO contatoDAO = new ContatoDAO(context);
            contatoDAO.removeAll();
            for (ContatoTO contatoTO : retorno.getData()) {
                contatoDAO.create(new ContatoPO(contatoTO));
            }

            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("pref_cache_contatos", true)
                    .apply();
            return true;

        } catch (Exception e) {
            LogHelper.log(e);
            return false;
        }
    }
}
