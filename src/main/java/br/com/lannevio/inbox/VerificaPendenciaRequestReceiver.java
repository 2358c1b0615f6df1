package br.com.lannevio.inbox;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.persistencia.dao.SubmitRequestDAO;
import br.com.lannevio.persistencia.po.SubmitRequestPO;
import br.com.lannevio.util.LogHelper;

/**
 * Habilitado pelo BackupWorker quando uma requisição ficou pendente por falta de conexão. Ao
 * voltar a conexão, devolve as requisições gravadas ao BackupWorker e se desabilita.
 */
public class VerificaPendenciaRequestReceiver extends BroadcastReceiver {

    private static final String TAG = "VerificaPendencia";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!FragmentExtended.isOnline(context)) {
            return;
        }

        SubmitRequestDAO submitRequestDAO = new SubmitRequestDAO(context);
        for (SubmitRequestPO submitRequestPO : submitRequestDAO.findAll()) {
            // O worker grava a requisição de novo ao executar, então a linha atual sai da fila.
            submitRequestDAO.removeByPK(submitRequestPO);
            submitRequestPO.getSubmitRequestTO().send(context);
        }

        LogHelper.log(TAG, "Desabilitando receiver");
        ComponentName receiver = new ComponentName(context, VerificaPendenciaRequestReceiver.class);
        context.getPackageManager().setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
