/*
 * Loads the dashboard carousel items for the configured operator in the background and keeps them
 * in lista for the caller to read once the task ends. doInBackground delegates to the static
 * buscaDaOperadora, which builds the id_operadora GET, sends it through RequestHelper and parses
 * the reply with the shared Jackson mapper. A false service status or any thrown exception ends
 * the task with false and leaves lista unchanged.
 */
package br.com.lannevio.carrossel;

import android.content.Context;
import android.os.AsyncTask;

import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.to.CarrosselTO;
import br.com.lannevio.to.CriticaTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;

import com.fasterxml.jackson.databind.JavaType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Busca os banners do carrossel do dashboard (carrossel?id_operadora=) em lista. As imagens ficam
 * em urlBaseArquivo + "carrossel/". O resultado e false quando a busca falha.
 */
public class ProcessoCarrossel extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "ProcessoCarrossel";

    private final Context context;
    /**
     * Starts empty and is replaced only on success, so a reader never sees null here.
     */
    protected List<CarrosselTO> lista = new ArrayList<>();

    public ProcessoCarrossel(Context context) {
        // Keeps the application context, so the running request does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            RetornoListaComCriticaGenericWS<CarrosselTO, CriticaTO> retorno = buscaDaOperadora(context, TAG, "carrossel", CarrosselTO.class);

            if (!retorno.getStatus()) {
                return false;
            }

            // Null data still counts as success, with no items.
            lista = retorno.getData() != null ? retorno.getData() : new ArrayList<CarrosselTO>();
            return true;

        } catch (Exception e) {
            LogHelper.log(e);
            return false;
        }
    }

    /**
     * GET servico?id_operadora= da operadora configurada, lido como lista de itens da classe (os
     * contatos e a operadora usam a mesma busca).
     */
    public static <T> RetornoListaComCriticaGenericWS<T, CriticaTO> buscaDaOperadora(Context context, String tag,
            String servico, Class<T> classe) throws IOException {
        CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(context);

        Map<String, String> params = new HashMap<>();
        params.put("id_operadora", customizacaoCliente.getIdOperadora());

        String url = customizacaoCliente.getUrlBaseServicos() + servico;
        String json = new RequestHelper(context).get(tag, url, params);

        // Builds the full generic type so Jackson reads data as a list of classe instances, not as
        // generic maps.
        JavaType tipo = ProcessoConfiguracao.mapper.getTypeFactory().constructParametricType(
                RetornoListaComCriticaGenericWS.class, classe, CriticaTO.class);
        return ProcessoConfiguracao.mapper.readValue(json, tipo);
    }
}
