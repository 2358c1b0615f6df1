/*
 * Receives Firebase data messages and turns them into system notifications and stored inbox items.
 * onMessageReceived passes the message extras to onPushReceive, and onNewToken starts
 * RegistrationIntentService. onPushReceive reads a JSON payload from one of two extra keys into a
 * NotificacaoInboxTO. It stops early on a token mismatch (after reporting the stored token), on a
 * push id matching the stored telecare marker, and on a remote-command feature. Otherwise it
 * builds the notification with getNotification, posts it unless ChatActivity is on top, reports
 * receipt through a SubmitRequestTO, saves the inbox row and sends a local broadcast.
 */
package br.com.lannevio.gcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.lannevio.Application;
import br.com.lannevio.common.EnvioInboxTP;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.gcm.invalidartokens.to.InvalidarTokenTO;
import br.com.lannevio.mosia.ChatActivity;
import br.com.lannevio.persistencia.dao.NotificacaoInboxDAO;
import br.com.lannevio.persistencia.po.NotificacaoInboxPO;
import br.com.lannevio.to.NotificacaoInboxTO;
import br.com.lannevio.to.SubmitRequestTO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.RNFetchBlob.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PushListenerService extends FirebaseMessagingService {

	// Campo onde enviaremos dados para a aplicacao
	public static final String PARAM_DATA = "br.com.lannevio.Data";
	/**
	 * When this extra is present, its JSON replaces the PARAM_DATA payload and marks the push as
	 * an attendant message.
	 */
	public static final String PARAM_DATA_ATENDENTE = "br.com.lannevio.mosia";

	private static final String TAG = PushListenerService.class.getSimpleName();
	/**
	 * Shared instance state, reset at the start of each onPushReceive and only read later in that
	 * same call.
	 */
	private boolean isMosiaAtendente = false;


	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		super.onMessageReceived(remoteMessage);

		// The Intent built from the message carries the data payload as string extras, which
		// onPushReceive reads by key.
		onPushReceive(this,remoteMessage.toIntent().getExtras());

	}

	@Override
	public void onNewToken(String newToken) {
		super.onNewToken(newToken);

		Intent intent = new Intent(getApplicationContext(), RegistrationIntentService.class);
		Application.getAppContext().startService(intent);

	}

	protected void onPushReceive(Context context, Bundle data) {

		CustomizacaoCliente cc = new CustomizacaoCliente(context);

		LogHelper.log(TAG, "Via GCM");

		String msg = data.getString(PARAM_DATA);
		String msgMosiaAtendente = data.getString(PARAM_DATA_ATENDENTE);

		isMosiaAtendente = false;
		// The attendant key wins even when PARAM_DATA is also present.
		if(msgMosiaAtendente != null) {
			isMosiaAtendente = true;
			msg = msgMosiaAtendente;
		}

		// Blank payloads and a bare "{}" are only logged, and execution still reaches
		// stopForeground at the end.
		if (StringHelper.isNotBlank(msg) && !"{}".equalsIgnoreCase(msg)) {

			LogHelper.log(TAG, "Mensagem recebida: " + msg);

			try {

				NotificacaoInboxTO notificacaoTO = ProcessoConfiguracao.mapper.readValue(msg, NotificacaoInboxTO.class);

				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

				if (StringHelper.isNotBlank(notificacaoTO.getToken())) {
					String preferenceValue = sharedPref.getString("pref_reg_id", null);

					// Matching uses endsWith, so a stored id such as "abc:XYZ" accepts a payload
					// token "XYZ". With nothing stored, no check is done. On a mismatch, only the
					// invalidation is sent: no notification, receipt or inbox row follows.
					if (preferenceValue != null && !preferenceValue.endsWith(notificacaoTO.getToken())) {

						LogHelper.log(TAG, "Token errado: " + preferenceValue + " x " + notificacaoTO.getToken());

						InvalidarTokenTO invalidar = new InvalidarTokenTO();
						invalidar.idMsgEnvio = notificacaoTO.getCodigo();
						invalidar.tokenNovo = preferenceValue;
						invalidar.send(this);

						return;
					}
				}

				// Mosia Telecare: se o push de cancelamento chegar antes, remove a notificação já exibida
				NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
				// The marker defaults to 0, so a push whose code is 0 matches it whenever the key
				// was never written. getCodigo must be numeric, or parseInt throws
				// NumberFormatException, which the IOException handler below does not catch.
				int push = sharedPref.getInt("notificacao_mosia_telecare", 0);
				int idPush = Integer.parseInt(notificacaoTO.getCodigo());

				if (push == idPush) {
					// getActiveNotifications needs API 23. Below that, or with nothing active, the
					// matching push is dropped without cancelling anything.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mNotifyMgr.getActiveNotifications().length > 0) {
						StatusBarNotification[] activeNotifications = mNotifyMgr.getActiveNotifications();
						for (StatusBarNotification notification : activeNotifications) {
							if (notification.getPackageName().equals(context.getPackageName())) {
								if (notification.getId() == Integer.parseInt(notificacaoTO.getCodigo())) {
									mNotifyMgr.cancel(notification.getId());
									return;
								}
							}
						}
					}
					// A push matching the marker never produces a notification, receipt or inbox
					// row, whether or not anything was cancelled.
					return;
				}

				Integer idFuncionalidade = null;
				if (isMosiaAtendente) {
					// The value 999 stands only when the payload has no feature id, because the
					// block below overwrites it.
					idFuncionalidade = 999;
				}
				if (notificacaoTO.getIdFuncionalidade() != null) {

					idFuncionalidade = Integer.valueOf(notificacaoTO.getIdFuncionalidade());

					// Remote commands return before any notification, receipt or inbox row.
					if (FuncionalidadeTP.parse(idFuncionalidade) == FuncionalidadeTP.COMANDO_REMOTO) {

						LogHelper.log(TAG, "Comando remoto recebido.");

						return;
					}
				}

				Notification notification = getNotification(context, notificacaoTO, data);

				if (notification != null) {

					// A telecare push adopts the telecare feature id and clears the stored marker
					// back to 0, so later pushes stop matching it.
					if (notificacaoTO.getIdFuncionalidadeAlternativa() == FuncionalidadeTP.MOSIA_TELECARE.getCodigo()) {

						notificacaoTO.setIdFuncionalidade(String.valueOf(FuncionalidadeTP.MOSIA_TELECARE.getCodigo()));

						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putInt("notificacao_mosia_telecare", 0);
						editor.apply();
					}

					// The push code doubles as the notification id, so the cancel loop above and
					// the extras in getNotification refer to this same value.
					int notificationId = Integer.parseInt(notificacaoTO.getCodigo());

					if (mNotifyMgr != null) {
						try {

							// With no feature id, the notification is always posted. Otherwise it
							// is suppressed only when ChatActivity is the top activity and the
							// feature is a chat one.
							if (idFuncionalidade == null || !isOpenedMosiaChat(context,idFuncionalidade)) {
								mNotifyMgr.notify(notificationId, notification);
							}
						} catch (SecurityException ex) {
							// The retry keeps sound and lights but leaves out vibration, the part
							// the first attempt's defaults included.
							notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;

							if (idFuncionalidade == null || !isOpenedMosiaChat(context,idFuncionalidade)) {
								mNotifyMgr.notify(notificationId, notification);
							}
						}
					}
				}

				// Example: a payload with no feature id gives false, so the receipt below is sent
				// and non-broadcast pushes are filed under INBOX. A chat or attendant feature id
				// also gives false.
				boolean isFuncionalidade = idFuncionalidade != null && (FuncionalidadeTP.parse(idFuncionalidade) != FuncionalidadeTP.MOSIA_CHAT && FuncionalidadeTP.parse(idFuncionalidade) != FuncionalidadeTP.MOSIA_ATENDENTE);

				// The code "-1" never reports receipt. The report goes to
				// statusService/push_recebido with the push code and campaign id.
				if (!"-1".equals(notificacaoTO.getCodigo()) && !isFuncionalidade) {
					SubmitRequestTO submitRequestTO = new SubmitRequestTO(cc.getUrlBaseMensageria() + "statusService/push_recebido");
					submitRequestTO.fillParams(notificacaoTO.getCodigo(), notificacaoTO.getIdCampanha(), context);

					submitRequestTO.send(context);
				}

				// Items sent other than by broadcast, and not tied to a feature, are opened
				// through the inbox feature.
				if (notificacaoTO.getTipoEnvioAsEnvioInboxTP() != EnvioInboxTP.BROADCAST && !isFuncionalidade) {
					notificacaoTO.setIdFuncionalidade(String.valueOf(FuncionalidadeTP.INBOX.getCodigo()));
				}

				// The inbox row and the refresh broadcast follow the same chat-open rule as
				// posting, so a chat push arriving while ChatActivity is on top is neither shown
				// nor stored.
				if (idFuncionalidade == null || !isOpenedMosiaChat(context,idFuncionalidade)) {
					new NotificacaoInboxDAO(context).create(new NotificacaoInboxPO(notificacaoTO));

					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Actions.getReceiveInbox()));
				}

			} catch (IOException ex) {
				LogHelper.log(ex);
			}

		} else {
			LogHelper.log(TAG, "Ignorando mensagem...[" + msg + "]");
		}
		// Early returns above skip this call; only paths that reach the end run it.
		stopForeground(true);
	}

	/**
	 * Returns true only for chat or attendant features while ChatActivity is the top activity of
	 * the first running task. Since API 21, getRunningTasks reports only the caller's own tasks,
	 * which still covers this app's ChatActivity.
	 */
	private boolean isOpenedMosiaChat(Context context, int idFuncionalidade) {

		boolean isOpened = false;

		if(FuncionalidadeTP.parse(idFuncionalidade) == FuncionalidadeTP.MOSIA_CHAT || FuncionalidadeTP.parse(idFuncionalidade) == FuncionalidadeTP.MOSIA_ATENDENTE) {

			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (am != null && !am.getRunningTasks(1).isEmpty()) {
				ActivityManager.RunningTaskInfo taskInfo = am.getRunningTasks(1).get(0);
				String activityName = taskInfo.topActivity.getClassName();
				if (activityName.equals(ChatActivity.class.getName())) {
					isOpened = true;
				}
			}
		}

		return isOpened;
	}

	/**
	 * Reads the same two keys in the opposite order from onPushReceive, trying PARAM_DATA first.
	 * Returns null when neither key exists or the JSON is malformed.
	 */
	private JSONObject getPushData(Bundle bundle)
	{
		try
		{
			String dados = bundle.getString(PARAM_DATA);

			if (dados == null)
				dados = bundle.getString(PARAM_DATA_ATENDENTE);

			if (dados == null)
				return null;

			return new JSONObject(dados);
		}
		catch (JSONException ex)
		{
			LogHelper.log(ex);
			return null;
		}
	}

	public Notification getNotification(Context context, NotificacaoInboxTO push, Bundle data)
	{
		// Returns null for a null push or an empty message. onPushReceive then skips posting but
		// still sends the receipt and stores the inbox row.
		if (push != null &&
				(push.getMensagem().isEmpty() == false))
		{
			String title = ((push.getTitle().isEmpty() == false) ? push.getTitle() : context.getString(R.string.app_name));
			String mensagem = ((push.getMensagem().isEmpty() == false) ? push.getMensagem() : "Notificação recebida.");
			String tickerText = String.format(Locale.getDefault(), "%s: %s", title, mensagem);
			boolean isMosiaTelecare = (push.getIdFuncionalidadeAlternativa() == FuncionalidadeTP.MOSIA_TELECARE.getCodigo());
			// Ação de aceitar a notificação
			Random rand = new Random();
			// Random request codes keep each pending intent distinct, so a later push does not
			// reuse or overwrite an earlier notification's intent and extras.
			int requestID = rand.nextInt();
			int requestIDDelete = rand.nextInt();
			String appPackageName = context.getPackageName();
			String codigo = push.getCodigo();
			int notificationID = Integer.parseInt(codigo);
			Intent openIntent = new Intent("br.com.lannevio.ACTION_PUSH_OPEN");
			openIntent.putExtras(data);
			openIntent.putExtra("br.com.lannevio.ACTION_PUSH_ACCEPT", notificationID);
			openIntent.setPackage(appPackageName);
			// Ação de descartar a notificação
			Intent deleteIntent = new Intent("br.com.lannevio.ACTION_PUSH_DELETE");
			deleteIntent.putExtras(data);
			deleteIntent.putExtra("br.com.lannevio.ACTION_PUSH_DECLINE", notificationID);
			deleteIntent.setPackage(appPackageName);
			PendingIntent pIntent;
			PendingIntent pDeleteIntent;


			// API 31 requires an explicit mutability flag, so FLAG_IMMUTABLE is used there. On
			// older versions, FLAG_UPDATE_CURRENT replaces the extras of a matching pending
			// intent.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				pIntent = PendingIntent.getBroadcast(context, requestID, openIntent, PendingIntent.FLAG_IMMUTABLE);
				pDeleteIntent = PendingIntent.getBroadcast(context, requestIDDelete, deleteIntent, PendingIntent.FLAG_IMMUTABLE);
			} else {
				pIntent = PendingIntent.getBroadcast(context, requestID, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				pDeleteIntent = PendingIntent.getBroadcast(context, requestIDDelete, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			// Both channel ids must already exist, as created by NotificationChannelBuilder, for
			// the notification to appear on API 26+.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default_channel");

			if (isMosiaTelecare) {
				builder = new NotificationCompat.Builder(context, "mosia_telecare");
			}

			// Later setDefaults and setSound calls replace earlier ones, so the final sound has no
			// explicit stream. On API 26+ the channel's own settings take precedence over these.
			builder
				.setContentTitle(title)
				.setContentText(mensagem)
				.setTicker(tickerText)
				.setSmallIcon(com.bradebex.cassi.R.drawable.icon_status_logo)
				.setContentIntent(pIntent)
				.setDeleteIntent(pDeleteIntent)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_NOTIFICATION)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(mensagem))
				.setColor(ContextCompat.getColor(context, com.bradebex.cassi.R.color.theme_color))
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setVisibility(Notification.VISIBILITY_PUBLIC)
				.setVibrate(new long[]{1000, 1000, 1000})
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setOngoing(false);

			// Mosia Telecare: ações de atender ou recusar chamada
			if (isMosiaTelecare) {
				// Ongoing keeps the call notification from being swiped away. Its two actions
				// reuse the delete and open pending intents built above.
				builder.setOngoing(true);
				builder.addAction(com.bradebex.cassi.R.drawable.ic_clear, "Recusar", pDeleteIntent);
				builder.addAction(com.bradebex.cassi.R.drawable.ic_call_24dp, "Atender", pIntent);

			}

			return builder.build();
		}

		return null;
	}
}
