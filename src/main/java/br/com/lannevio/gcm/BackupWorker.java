/*
 * Runs as a WorkManager job that delivers one stored HTTP request to the messaging server. doWork
 * reads a SubmitRequestTO from the input data as JSON, saves it through SubmitRequestDAO, and
 * either posts it (when online) or enables a receiver and asks for a retry. handleRequest parses
 * the reply with Jackson into a RetornoMensageriaWS. The stored row is removed on a true status, a
 * false status, or an I/O error, and the job returns success, failure or retry respectively.
 * submitRequestDAO is set in doWork and must be set before handleRequest or handleRequestFailure
 * run.
 */
package br.com.lannevio.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.inbox.VerificaPendenciaRequestReceiver;
import br.com.lannevio.persistencia.dao.SubmitRequestDAO;
import br.com.lannevio.persistencia.po.SubmitRequestPO;
import br.com.lannevio.to.CriticaMensageriaTO;
import br.com.lannevio.to.SubmitRequestTO;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoMensageriaWS;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Date;

public class BackupWorker extends Worker {

    private static final String TAG = "BackupWorker";

    /**
     * Created once per worker instance and reused to read the response JSON.
     */
    private ObjectMapper mapper;

    private SubmitRequestDAO submitRequestDAO;

    public BackupWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        mapper = new ObjectMapper();
    }

    @Override
    public Result doWork() {

        Context context = getApplicationContext();
        // Assigned here and not in the constructor, so every helper below depends on doWork having
        // run first.
        submitRequestDAO =  new SubmitRequestDAO(context);

        // The key is read exactly as spelled here. With no input, the job fails instead of
        // retrying.
        String preferenceValue = getInputData().getString("paramSubitRequestTO");

        if (preferenceValue != null) {
            SubmitRequestTO submitRequestTO = new Gson().fromJson(preferenceValue, SubmitRequestTO.class);
            // Each run inserts a new row, so a retried job gets a new id on every attempt. The
            // cast narrows the DAO's long id to int, and that id is what removeByPK later matches.
            submitRequestTO.setId((int) submitRequestDAO.create(new SubmitRequestPO(submitRequestTO)));

            if (FragmentExtended.isOnline(context)) {

                return handleRequest(submitRequestTO);
            } else {

                // The offline path leaves the row stored. It enables the
                // VerificaPendenciaRequestReceiver component, then lets WorkManager schedule
                // another attempt.
                enableReceiver();

                return Result.retry();
            }
        } else {
            Log.d(TAG, "Executando sem parâmetros");
            return Result.failure();
        }
    }

    private Result handleRequest(SubmitRequestTO submitRequestTO) {

        try {
            RequestHelper request = new RequestHelper(getApplicationContext());
            String strResponse = request.post(TAG, submitRequestTO.getUrl(), submitRequestTO.getParams());

            // A parameterised JavaType is needed because a plain Class cannot carry the JsonNode
            // and CriticaMensageriaTO type arguments through erasure.
            JavaType clazz = mapper.getTypeFactory().constructParametricType(RetornoMensageriaWS.class, JsonNode.class, CriticaMensageriaTO.class);
            RetornoMensageriaWS<JsonNode, CriticaMensageriaTO> responseWS = mapper.readValue(strResponse, clazz);
            if (responseWS.getStatus()) {

                LogHelper.log(TAG, "Mensagem enviada com sucesso.");
                submitRequestDAO.removeByPK(new SubmitRequestPO(submitRequestTO));
                return Result.success();
            } else {

                handleRequestFailure(submitRequestTO);
                return Result.failure();
            }
        } catch (IOException e) {

            // Network or parse errors remove this attempt's stored row and ask for a retry.
            LogHelper.log(e);
            // Removal matters here because a retry runs doWork again, and doWork inserts the
            // request once more.
            submitRequestDAO.removeByPK(new SubmitRequestPO(submitRequestTO));
            return Result.retry();
        }
    }

    private void handleRequestFailure(SubmitRequestTO submitRequestTO) {
        // The age is counted in whole days using truncating integer division. A request stored 31
        // days ago gives 31 and takes this branch, while one stored 30.9 days ago gives 30 and
        // does not.
        if (submitRequestTO.getDtInclusao() != null
                && (new Date().getTime() - submitRequestTO.getDtInclusao().getTime()) / (1000 * 60 * 60 * 24) > 30) {

            LogHelper.log(new Exception("Excluindo requisição por ter extrapolado o prazo de tentativas: " + submitRequestTO.getUrl() +
                    "?" + submitRequestTO.getParams()));

            submitRequestDAO.removeByPK(new SubmitRequestPO(submitRequestTO));
        } else {

            // The two branches differ only in the logged text. In both, the row is removed, so a
            // false status never leaves the request stored.
            LogHelper.log(new Exception("Excluindo por não ter data de inclusão: " + submitRequestTO.getUrl() +
                    "?" + submitRequestTO.getParams()));

            submitRequestDAO.removeByPK(new SubmitRequestPO(submitRequestTO));
        }
    }

    private void enableReceiver() {

        LogHelper.log(TAG, "Habilitando receiver");

        Context context = getApplicationContext();
        ComponentName receiver = new ComponentName(context, VerificaPendenciaRequestReceiver.class);
        PackageManager pm = context.getPackageManager();

        // DONT_KILL_APP changes the component state without the platform stopping the app process.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
