/*
 * Runs the third-party terms lookup off the main thread. doInBackground reads the logged user,
 * sends the query and parses the reply into UrlTermosUsoTerceirosTO. It also records the check
 * time in LgpdTerceirosPrefs. onPostExecute then passes a non-null result to the callback on the
 * main thread. A missing user, a false status, empty data and any exception all end as null, and
 * in those cases the callback is simply not called.
 */
package br.com.lannevio.lgpdterceiros;

import android.content.Context;
import android.os.AsyncTask;

import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.CriticaTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoSemListaGenericWS;

import com.fasterxml.jackson.databind.JavaType;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Consulta os termos de uso de terceiros do usuario logado (termosTerceiros no servidor de LGPD).
 * Com resposta valida guarda o momento da verificacao e entrega o resultado ao callback.
 */
public class ProcessoTermosTerceiros extends AsyncTask<Void, Void, UrlTermosUsoTerceirosTO> {

    private static final String TAG = "ProcessoTermosTerceiros";

    private final Context context;
    private final Function1<UrlTermosUsoTerceirosTO, Unit> callback;

    public ProcessoTermosTerceiros(Context context, Function1<UrlTermosUsoTerceirosTO, Unit> callback) {
        // Keeps only the application context, so the running task holds no reference to a screen
        // that may be destroyed before it finishes.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected UrlTermosUsoTerceirosTO doInBackground(Void... voids) {
        try {
            UsuarioTO usuarioTO = new UsuarioDAO(context).findUsuario();
            if (usuarioTO == null) {
                return null;
            }
            CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(context);

            Map<String, String> params = new HashMap<>();
            params.put("id_plataforma", "1");
            params.put("id_operadora", customizacaoCliente.getIdOperadora());
            params.put("login", usuarioTO.getLogin());

            String url = customizacaoCliente.getUrlLanneVioLgpd() + "termosTerceiros";
            String json = new RequestHelper(context).get(TAG, url, params);

            // Builds the full generic type RetornoSemListaGenericWS<UrlTermosUsoTerceirosTO,
            // CriticaTO> so the mapper fills data with the right class; with the raw class, data
            // would not be read as UrlTermosUsoTerceirosTO.
            JavaType tipo = ProcessoConfiguracao.mapper.getTypeFactory().constructParametricType(
                    RetornoSemListaGenericWS.class, UrlTermosUsoTerceirosTO.class, CriticaTO.class);
            RetornoSemListaGenericWS<UrlTermosUsoTerceirosTO, CriticaTO> retorno = ProcessoConfiguracao.mapper.readValue(json, tipo);

            if (!retorno.getStatus() || retorno.getData() == null) {
                return null;
            }

            // The check time is saved only after a valid reply, as the text form of
            // System.currentTimeMillis.
            LgpdTerceirosPrefs.setLgpdTerceirosDataUltTermoVerif(context, String.valueOf(System.currentTimeMillis()));
            return retorno.getData();

        } catch (Exception e) {
            LogHelper.log(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(UrlTermosUsoTerceirosTO urlTermosUsoTerceirosTO) {
        // Skips the callback after cancellation, so a cancelled task does not touch the screen
        // that started it.
        if (!isCancelled() && urlTermosUsoTerceirosTO != null) {
            callback.invoke(urlTermosUsoTerceirosTO);
        }
    }
}
