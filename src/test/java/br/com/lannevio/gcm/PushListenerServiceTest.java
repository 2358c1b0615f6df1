/*
 * Drives PushListenerService.onMessageReceived with a JSON data payload and checks what the app
 * does with it. It covers the notification on the default or telecare channel, the inbox row and
 * its local broadcast, the receipt and token update the stub server records, and the activity a
 * tap opens. setUp resets WorkManager, serves and stores the configuration and saves the device
 * token in pref_reg_id. A payload carrying "token-9f2c" is shown, while one carrying
 * "token-antigo" is dropped. The last test covers a new token being saved and registered through
 * RegistrationIntentService.
 */
package br.com.lannevio.gcm;

import static br.com.lannevio.AppComServidor.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.ShadowFirebaseMessaging;
import br.com.lannevio.SplashActivity;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;
import br.com.lannevio.persistencia.dao.NotificacaoInboxDAO;
import br.com.lannevio.util.Actions;

/** A push delivered to PushListenerService: notification, inbox row and the receipt the server records. */
@RunWith(RobolectricTestRunner.class)
public class PushListenerServiceTest {

    @Rule
    public AppComServidor app = new AppComServidor();

    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() throws Exception {
        WorkManagerTeste.reinicia();
        app.iniciaServidor();
        app.guardaConfiguracao();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_reg_id", "aparelho-token-9f2c").commit();
    }

    private void entrega(String dados) {
        // setupService runs the service's creation; the message is then handed straight to
        // onMessageReceived with the JSON under PARAM_DATA.
        PushListenerService servico = Robolectric.setupService(PushListenerService.class);
        servico.onMessageReceived(new RemoteMessage.Builder("cassi@fcm.googleapis.com")
                .addData(PushListenerService.PARAM_DATA, dados).build());
    }

    private NotificationManager notificacoes() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushViraNotificacaoInboxERecibo() throws Exception {
        AtomicInteger avisos = new AtomicInteger();
        // Counts the inbox broadcasts sent locally for the received push.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                avisos.incrementAndGet();
            }
        }, new IntentFilter(Actions.getReceiveInbox()));

        entrega("{\"id\":\"7001\",\"idCampanha\":\"31\",\"title\":\"Consulta confirmada\",\"alert\":\"Sua consulta foi confirmada.\",\"tipo\":1,\"token\":\"token-9f2c\"}");

        // The notification id is the payload's id, 7001.
        Notification n = shadowOf(notificacoes()).getNotification(7001);
        assertEquals("default_channel", n.getChannelId());
        assertEquals("Consulta confirmada", shadowOf(n).getContentTitle().toString());
        assertEquals(1, new NotificacaoInboxDAO(context).countByFuncionalidade(FuncionalidadeTP.INBOX));
        // LocalBroadcastManager delivers through the main looper, so idling is needed before the
        // count is read.
        AppComServidor.idle();
        assertEquals(1, avisos.get());

        List<Map<String, String>> recibos = AppComServidor.servidor().rotasMensagens.recibos;
        // The receipt is posted asynchronously. Its id_msg_envio is the payload id and its token
        // is the stored pref_reg_id, not the payload's token.
        espera(() -> !recibos.isEmpty());
        assertEquals("7001", recibos.get(0).get("id_msg_envio"));
        assertEquals("aparelho-token-9f2c", recibos.get(0).get("token"));

        // tocar na notificação abre o app no inbox
        n.contentIntent.send();
        AppComServidor.idle();
        // The tap's activity start is recorded on the application shadow: SplashActivity, carrying
        // an OpenFuncionalidade for INBOX.
        Intent abre = shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), abre.getComponent().getClassName());
        assertEquals(FuncionalidadeTP.INBOX, ((OpenFuncionalidade) abre.getSerializableExtra(OpenFuncionalidade.PARAM_OPEN)).getFuncionalidadeTP());
    }

    @Test
    public void teleatendimentoNoCanalProprioComAtenderERecusar() throws Exception {
        // With idFuncionalidadeAlternativa 58 the notification goes to mosia_telecare. It is
        // ongoing and has Recusar as the first action and Atender as the second.
        entrega("{\"id\":\"7002\",\"idCampanha\":\"32\",\"alert\":\"O médico está chamando.\",\"idFuncionalidadeAlternativa\":58}");

        Notification n = shadowOf(notificacoes()).getNotification(7002);
        assertEquals("mosia_telecare", n.getChannelId());
        assertEquals("Recusar", n.actions[0].title.toString());
        assertEquals("Atender", n.actions[1].title.toString());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Firing the first action, Recusar, and idling removes notification 7002.
        n.actions[0].actionIntent.send();
        AppComServidor.idle();
        assertNull(shadowOf(notificacoes()).getNotification(7002));
    }

    @Test
    public void pushParaOutroTokenNaoAparece() throws Exception {
        entrega("{\"id\":\"7001\",\"idCampanha\":\"31\",\"alert\":\"Sua consulta foi confirmada.\",\"token\":\"token-antigo\"}");

        assertNull(shadowOf(notificacoes()).getNotification(7001));
        assertEquals(0, new NotificacaoInboxDAO(context).countByFuncionalidade(FuncionalidadeTP.INBOX));
        // a mensageria recebe o token atual para a mensagem
        assertEquals("aparelho-token-9f2c", AppComServidor.servidor().rotasMensagens.tokensInvalidados.get(0).get("tokenNovo"));
    }

    @Test
    public void canaisCriadosAoIniciar() {
        // Nothing in this test creates the channels or delivers a push, so both must already exist
        // from app start.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notificacoes().getNotificationChannel("default_channel").getImportance());
        assertEquals("Chamadas de teleatendimento", notificacoes().getNotificationChannel("mosia_telecare").getName().toString());
    }

    @Test
    public void tokenNovoGravadoEInscritoNaMensageria() throws Exception {
        // o servico de push entrega o token desta instalacao a onNewToken, que inicia o de inscricao
        ShadowFirebaseMessaging.entregaTokenNovo(context);
        String token = FirebaseMessaging.getInstance().getToken().getResult();

        // Robolectric records the started service without running it, so RegistrationIntentService
        // is built and started by hand from that intent.
        Intent inscricao = shadowOf((android.app.Application) context).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), inscricao.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, inscricao).create().startCommand(0, 1);

        Map<String, Map<String, String>> inscricoes = AppComServidor.servidor().rotasLogin.inscricoes;
        // The server keys registrations by token. After it, pref_reg_id holds the same token and
        // the registration's msaction is "0".
        espera(() -> inscricoes.containsKey(token));
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(context).getString("pref_reg_id", null));
        assertEquals("0", inscricoes.get(token).get("msaction"));
    }
}
