package br.com.lannevio.gcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Notificação de push descartada ("Recusar" no teleatendimento): fecha a notificação, que no
 * teleatendimento é fixa e não sai ao deslizar.
 */
public class PushDeleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra("br.com.lannevio.ACTION_PUSH_DECLINE", 0);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}
}
