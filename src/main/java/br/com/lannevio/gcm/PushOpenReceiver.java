/*
 * Handles a tapped push notification. It cancels the notification by the id in the intent, picks
 * the feature to open from the push payload, and starts SplashActivity with that feature in a new
 * task. The feature defaults to INBOX and stays INBOX when the payload is missing or cannot be
 * parsed, because the exception is only logged.
 */
package br.com.lannevio.gcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.lannevio.SplashActivity;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.to.NotificacaoInboxTO;
import br.com.lannevio.util.LogHelper;

/**
 * Toque numa notificação de push (ou "Atender" no teleatendimento): fecha a notificação e abre o
 * app pela SplashActivity com a funcionalidade do push ("openFuncionalidadePara"); sem uma, o inbox.
 */
public class PushOpenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra("br.com.lannevio.ACTION_PUSH_ACCEPT", 0);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);

		FuncionalidadeTP funcionalidade = FuncionalidadeTP.INBOX;
		String dados = intent.getStringExtra(PushListenerService.PARAM_DATA);
		// Teleservice pushes carry their payload under the attendant key, so that key is read when
		// the regular one is absent.
		if (dados == null) {
			dados = intent.getStringExtra(PushListenerService.PARAM_DATA_ATENDENTE);
		}
		try {
			NotificacaoInboxTO push = ProcessoConfiguracao.mapper.readValue(dados, NotificacaoInboxTO.class);
			// The alternate feature id is checked first, so a teleservice push opens
			// MOSIA_TELECARE even if it also names another feature.
			if (push.getIdFuncionalidadeAlternativa() == FuncionalidadeTP.MOSIA_TELECARE.getCodigo()) {
				funcionalidade = FuncionalidadeTP.MOSIA_TELECARE;
			} else if (push.getIdFuncionalidade() != null) {
				funcionalidade = FuncionalidadeTP.parse(Integer.parseInt(push.getIdFuncionalidade()));
			}
		} catch (Exception e) {
			LogHelper.log(e);
		}

		Intent abre = new Intent(context, SplashActivity.class);
		abre.putExtra(OpenFuncionalidade.PARAM_OPEN, new OpenFuncionalidade(funcionalidade));
		// NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP removes any
		// activities above an existing splash.
		abre.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(abre);
	}
}
