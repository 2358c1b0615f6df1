/*
 * Checks the request that SubmitRequestTO.send queues for BackupWorker against the stub server's
 * message routes. setUp resets WorkManager, serves and stores the configuration, saves a device
 * token in pref_reg_id and clears the server's receipt list. There are three paths. A delivered
 * receipt leaves the DAO empty. With no active network the request stays in the DAO and
 * VerificaPendenciaRequestReceiver is enabled until connectivity returns. A receipt dated 31 days
 * back that the server refuses ends as FAILED work with nothing posted or stored.
 */
package br.com.lannevio.gcm;

import static br.com.lannevio.AppComServidor.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.Gson;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.inbox.VerificaPendenciaRequestReceiver;
import br.com.lannevio.persistencia.dao.SubmitRequestDAO;
import br.com.lannevio.to.SubmitRequestTO;
import br.com.lannevio.util.CustomizacaoCliente;

/** The queued request of BackupWorker: posted, kept while offline, dropped when refused after 30 days. */
@RunWith(RobolectricTestRunner.class)
public class BackupWorkerTest {

    @Rule
    public AppComServidor app = new AppComServidor();

    private final Context context = ApplicationProvider.getApplicationContext();
    private List<Map<String, String>> recibos;

    @Before
    public void setUp() throws Exception {
        WorkManagerTeste.reinicia();
        app.iniciaServidor();
        app.guardaConfiguracao();
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_reg_id", "aparelho-token-9f2c").commit();
        // This is the server's own list, read by reference, so later assertions see posts made
        // after this point. It is cleared here so each test counts only its own posts.
        recibos = AppComServidor.servidor().rotasMensagens.recibos;
        recibos.clear();
    }

    private SubmitRequestTO recibo(String codigo, String campanha) {
        // The target is the configured messaging base plus statusService/push_recebido; fillParams
        // adds the message code and campaign.
        SubmitRequestTO to = new SubmitRequestTO(new CustomizacaoCliente(context).getUrlBaseMensageria() + "statusService/push_recebido");
        to.fillParams(codigo, campanha, context);
        return to;
    }

    @Test
    public void pedidoNaFilaEEnviadoERemovido() throws Exception {
        recibo("7001", "31").send(context);

        espera(() -> !recibos.isEmpty());
        assertEquals("31", recibos.get(0).get("id_campanha"));
        // Once posted, the request must also leave the DAO; the wait ends only when findAll is
        // empty.
        espera(() -> new SubmitRequestDAO(context).findAll().isEmpty());
    }

    @Test
    public void semConexaoEsperaETentaDeNovo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the code that sends the request.
        shadowOf(cm).setActiveNetworkInfo(null);
        ComponentName receiver = new ComponentName(context, VerificaPendenciaRequestReceiver.class);

        recibo("7001", "31").send(context);

        // Enabling the receiver is what the test waits for; at that point the request must still
        // be stored and nothing posted.
        espera(() -> context.getPackageManager().getComponentEnabledSetting(receiver) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        assertEquals(1, new SubmitRequestDAO(context).findAll().size());
        assertTrue(recibos.isEmpty());

        // a conexão volta: o receiver devolve o pedido ao worker, que o envia
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // The receiver is called directly rather than through a broadcast, with connectivity
        // already restored.
        new VerificaPendenciaRequestReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        espera(() -> !recibos.isEmpty());
        // After delivery the receiver is disabled again, so it no longer reacts to connectivity
        // changes.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager().getComponentEnabledSetting(receiver));
    }

    @Test
    public void recusadoComMaisDeTrintaDiasEDescartado() throws Exception {
        // recibo de uma mensagem que o servidor não enviou, guardado há 31 dias
        String json = new Gson().toJson(recibo("9999", "31")).replaceFirst("\"dtInclusao\":\"[^\"]*\"",
                "\"dtInclusao\":" + new Gson().toJson(new Date(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000)));
        // The dtInclusao in the JSON was replaced with a Date 31 days back: 31L * 24 * 60 * 60 *
        // 1000 = 2,678,400,000 ms. That is past Integer.MAX_VALUE (2,147,483,647), hence the long
        // literal. The work is enqueued directly so this aged date reaches the worker unchanged.
        OneTimeWorkRequest pedido = new OneTimeWorkRequest.Builder(BackupWorker.class)
                .setInputData(new Data.Builder().putString("paramSubitRequestTO", json).build()).build();
        WorkManager.getInstance(context).enqueue(pedido);

        espera(() -> estado(pedido) == WorkInfo.State.FAILED);
        assertTrue(new SubmitRequestDAO(context).findAll().isEmpty());
        assertTrue(recibos.isEmpty());
    }

    private WorkInfo.State estado(OneTimeWorkRequest pedido) {
        try {
            WorkInfo info = WorkManager.getInstance(context).getWorkInfoById(pedido.getId()).get();
            // A null WorkInfo maps to a null state, which never equals FAILED, so espera keeps
            // waiting.
            return info == null ? null : info.getState();
        } catch (Exception e) {
            // Checked exceptions from the future are rethrown unchecked so estado can be used
            // inside the espera lambda.
            throw new IllegalStateException(e);
        }
    }
}
