/*
 * Robolectric tests for the emergency screen opened as the EMERGENCIA feature. Before each test
 * the server starts and the package manager is given a dialer that resolves ACTION_CALL for the
 * configured number. abreEmergencia stores the configuration, builds the activity and checks the
 * number and subtitle it shows. The tests then drive the CALL_PHONE permission flow: a tap
 * requests it, a granted result fires the call intent, and a denied one shows a toast and starts
 * nothing.
 */
package br.com.lannevio.emergencia;

import static br.com.lannevio.AppComServidor.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import br.com.lannevio.AppComServidor;
import br.com.lannevio.common.FuncionalidadeTP;

import com.bradebex.cassi.R;

/** The emergency call (EMERGENCIA) opened as its feature. */
@RunWith(RobolectricTestRunner.class)
public class EmergenciaActivityTest {

    @Rule
    public AppComServidor app = new AppComServidor();

    @Before
    public void setUp() throws Exception {
        app.iniciaServidor();
        // the call itself is handled by the phone app
        Intent ligar = new Intent(Intent.ACTION_CALL, android.net.Uri.parse("tel:08007290080"));
        android.content.pm.ResolveInfo discador = new android.content.pm.ResolveInfo();
        discador.activityInfo = new android.content.pm.ActivityInfo();
        discador.activityInfo.packageName = "com.android.phone";
        discador.activityInfo.name = "Discador";
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).addResolveInfoForIntent(ligar, discador);
    }

    private EmergenciaActivity abreEmergencia() throws Exception {
        // The configuration is stored before the activity is built; the number and subtitle
        // asserted below come from it.
        app.guardaConfiguracao();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), FuncionalidadeTP.EMERGENCIA.getFuncionalidadeClazz(ApplicationProvider.getApplicationContext()));
        EmergenciaActivity e = Robolectric.buildActivity(EmergenciaActivity.class, intent).setup().get();
        assertEquals("08007290080", ((TextView) e.findViewById(R.id.telefone)).getText().toString());
        assertEquals("Central de atendimento 24 horas", ((TextView) e.findViewById(R.id.textview_subtitulo)).getText().toString());
        return e;
    }

    @Test
    public void pedePermissaoELigaParaONumeroConfigurado() throws Exception {
        EmergenciaActivity e = abreEmergencia();
        e.findViewById(R.id.botao_ligar).performClick();
        // Without the permission granted, the tap only requests CALL_PHONE.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(e).getLastRequestedPermission().requestedPermissions[0]);
        // only the permission prompt is up, no call yet
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(e).getNextStartedActivity().getAction());

        // The permission is granted in the shadow application before the result is delivered by
        // hand with REQUEST_PHONE. The screen then checks the grant and fires ACTION_CALL.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CALL_PHONE);
        e.onRequestPermissionsResult(EmergenciaActivity.REQUEST_PHONE, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chamada = shadowOf(e).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, chamada.getAction());
        assertEquals("tel:08007290080", chamada.getDataString());
    }

    @Test
    public void permissaoNegadaAvisaESemLigacao() throws Exception {
        EmergenciaActivity e = abreEmergencia();
        // No tap is needed; delivering a denied result directly is enough to reach the refusal
        // branch.
        e.onRequestPermissionsResult(EmergenciaActivity.REQUEST_PHONE, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Idling runs the posted work, so the toast exists before it is read.
        idle();
        assertEquals(e.getString(R.string.permissao_negada), ShadowToast.getTextOfLatestToast());
        // peek checks the queue without consuming it; null means no call or other activity was
        // started.
        assertNull(shadowOf(e).peekNextStartedActivity());
    }
}
