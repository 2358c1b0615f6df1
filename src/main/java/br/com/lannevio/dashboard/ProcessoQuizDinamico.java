/*
 * Fetches the dynamic questionnaire from the backend on a background thread. When online, it posts
 * to a search endpoint built from the configured backend base URL. It sends the logged family
 * group's internal system id when one exists. The JSON reply is parsed into a RetornoMensageriaWS
 * carrying QuizWrapper data. The parsed reply stays in retornoWS for callers, and the task result
 * is true only when that data is present and non-empty.
 */
package br.com.lannevio.dashboard;

import android.content.Context;
import android.os.AsyncTask;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.questionario.model.QuizWrapper;
import br.com.lannevio.to.CriticaMensageriaTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoMensageriaWS;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProcessoQuizDinamico extends AsyncTask<Void, String, Boolean> {
    private static final String TAG = "ProcessoQuizDinamico";
    private final Context context;

    /**
     * Filled by doInBackground; it stays null when offline or when the request or parsing throws
     * before assignment.
     */
    protected RetornoMensageriaWS<QuizWrapper, CriticaMensageriaTO> retornoWS;
    private final CustomizacaoCliente customizacaoCliente;

    public ProcessoQuizDinamico(Context context) {
        this.context = context;
        customizacaoCliente = new CustomizacaoCliente(context);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            if (FragmentExtended.isOnline(context)) {
                Date date = new Date();

                ObjectMapper mapper = ProcessoConfiguracao.mapper;
                // Builds the generic type RetornoMensageriaWS<QuizWrapper, CriticaMensageriaTO> so
                // Jackson can deserialize both type parameters, which a plain class literal cannot
                // express.
                JavaType type = mapper.getTypeFactory().constructParametricType(RetornoMensageriaWS.class, QuizWrapper.class, CriticaMensageriaTO.class);


                Map<String, String> params = new HashMap<>();
                GrupoFamiliaDAO grupoFamiliaDAO = new GrupoFamiliaDAO(context);
                GrupoFamiliaTO grupo = grupoFamiliaDAO.findLogado();
                // Without a logged group the request is still sent, just with no parameters.
                if (grupo != null) {
                    params.put("x_id_sistema_interno", grupo.getLoginTO().getID_SISTEMA_INTERNO());
                }


                String pagina = customizacaoCliente.getParametroConfigurador("url_backendcassi") + "Pesquisa/obterPesquisaCompletaComUsuario";

                RequestHelper requestHelper = new RequestHelper(context);
                String response = requestHelper.post(TAG, pagina, params);

                retornoWS = mapper.readValue(response, type);
                // Receives the timestamp taken before the request started, so it can account for
                // the time already spent.
                RequestHelper.fakeDelay(date);

                if (retornoWS != null && retornoWS.getData() != null && !retornoWS.getData().isEmpty()) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a network or JSON error, is logged, and the task reports false.
            LogHelper.log(e);
        }

        return false;
    }
}
