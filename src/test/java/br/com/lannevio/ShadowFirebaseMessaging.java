// So no host (start e testes): o servico de push do Google (FCM), que daqui nao se alcanca. Sombra Robolectric de FirebaseMessaging.
package br.com.lannevio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.android.datatransport.TransportFactory;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.inject.Provider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * O servico de push emite um token por instalacao (guardado com os dados do app, como o do Google),
 * responde getToken com ele e, numa instalacao nova, o entrega ao servico de mensagens do app
 * (onNewToken) depois que o app iniciou: entregaTokenNovo. Nao envia nem recebe push.
 */
@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {

    private static final String ARQUIVO = "servico_push";
    private static final String TOKEN = "token";

    @Implementation
    protected static FirebaseMessaging getInstance() throws ClassNotFoundException {
        return Shadow.newInstance(FirebaseMessaging.class,
                new Class<?>[]{FirebaseApp.class, FirebaseInstanceIdInternal.class, Provider.class, Subscriber.class,
                        Class.forName("com.google.firebase.messaging.Metadata"), Class.forName("com.google.firebase.messaging.GmsRpc"),
                        Executor.class, Executor.class, Executor.class},
                new Object[9]);
    }

    // sem FirebaseApp: nada a iniciar
    @Implementation
    protected void __constructor__(FirebaseApp app, FirebaseInstanceIdInternal iid, Provider<TransportFactory> transporte,
            Subscriber eventos, @ClassName("com.google.firebase.messaging.Metadata") Object metadados,
            @ClassName("com.google.firebase.messaging.GmsRpc") Object rpc, Executor tarefas, Executor inicio, Executor arquivo) {
    }

    @Implementation
    protected Task<String> getToken() {
        return Tasks.forResult(token(RuntimeEnvironment.getApplication(), true));
    }

    /** Numa instalacao sem token: emite o token e o entrega a onNewToken do servico de MESSAGING_EVENT do app. */
    public static void entregaTokenNovo(Context context) throws ClassNotFoundException {
        if (token(context, false) != null) {
            return;
        }
        String token = token(context, true);
        Intent evento = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        ResolveInfo servico = context.getPackageManager().resolveService(evento, 0);
        ((FirebaseMessagingService) Robolectric.setupService(Class.forName(servico.serviceInfo.name).asSubclass(android.app.Service.class)))
                .onNewToken(token);
    }

    private static synchronized String token(Context context, boolean emite) {
        SharedPreferences dados = context.getSharedPreferences(ARQUIVO, Context.MODE_PRIVATE);
        if (emite && dados.getString(TOKEN, null) == null) {
            dados.edit().putString(TOKEN, UUID.randomUUID().toString()).commit();
        }
        return dados.getString(TOKEN, null);
    }
}
