/*
 * Starts EPharmaActivity for a logged member under Robolectric and checks its two outcomes. When
 * the partner package is installed and resolves a launcher activity, the activity starts it with
 * the member's credentials as the "user" and "password" extras and finishes. When the package is
 * absent, it shows a dialog whose positive button opens the package's market page, and then it
 * finishes. setUp serves a configuration carrying the epharma login and password field keys and
 * logs the member in. abre stores that configuration before building the activity.
 */
package br.com.lannevio.epharma;

import static br.com.lannevio.AppComServidor.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.lannevio.AppComServidor;

/** Opening the partner app (EPHARMA) for a logged member. */
@RunWith(RobolectricTestRunner.class)
public class EPharmaActivityTest {

    @Rule
    public AppComServidor app = new AppComServidor();

    @Before
    public void setUp() throws Exception {
        // The third string is the second with campo_login_epharma (CPF) and campo_senha_epharma
        // (MATRI) placed ahead of "email_suporte", so the served configuration names the member
        // fields the activity hands on.
        app.iniciaServidor("configuracoes.json", "\"email_suporte\"",
                "\"campo_login_epharma\": \"CPF\", \"campo_senha_epharma\": \"MATRI\", \"email_suporte\"");
        app.logaMembro();
    }

    private EPharmaActivity abre() throws Exception {
        // This must come before the build: setup() runs the lifecycle in which the activity
        // already launches or shows the dialog, as the assertions made right after it show.
        app.guardaConfiguracao();
        return Robolectric.buildActivity(EPharmaActivity.class, new Intent()).setup().get();
    }

    @Test
    public void appInstaladoAbreComAsCredenciaisDoMembro() throws Exception {
        PackageInfo pacote = new PackageInfo();
        pacote.packageName = EPharmaActivity.EPHARMA_PACKAGE;
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).installPackage(pacote);
        // The installed package alone has no launcher entry; this ResolveInfo makes a
        // MAIN/LAUNCHER intent restricted to the package resolve to an activity named Inicio.
        ResolveInfo inicio = new ResolveInfo();
        inicio.activityInfo = new ActivityInfo();
        inicio.activityInfo.packageName = EPharmaActivity.EPHARMA_PACKAGE;
        inicio.activityInfo.name = "Inicio";
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(EPharmaActivity.EPHARMA_PACKAGE), inicio);

        EPharmaActivity e = abre();
        Intent parceiro = shadowOf(e).getNextStartedActivity();
        // Both values come from the logged member's fields chosen by the CPF and MATRI keys in
        // setUp.
        assertEquals("52998224725", parceiro.getStringExtra("user"));
        assertEquals("190003004512", parceiro.getStringExtra("password"));
        assertTrue(e.isFinishing());
    }

    @Test
    public void appAusenteOfereceALoja() throws Exception {
        EPharmaActivity e = abre();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button's click is handled through a message, so idling runs it before the
        // started activity is read.
        idle();
        assertEquals("market://details?id=" + EPharmaActivity.EPHARMA_PACKAGE, shadowOf(e).getNextStartedActivity().getDataString());
        assertTrue(e.isFinishing());
    }
}
