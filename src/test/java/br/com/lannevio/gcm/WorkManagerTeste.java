package br.com.lannevio.gcm;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;

/**
 * The Robolectric run keeps library statics between tests: WorkManager is started again on the
 * new Application, as a new process would, and the process is the app's own (WorkManager runs work
 * only in its default process).
 */
final class WorkManagerTeste {

    private WorkManagerTeste() {
    }

    static void reinicia() throws Exception {
        for (String nome : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field f = WorkManagerImpl.class.getDeclaredField(nome);
            f.setAccessible(true);
            f.set(null, null);
        }
        Context context = ApplicationProvider.getApplicationContext();
        ShadowApplication.setProcessName(context.getPackageName());
        context.getApplicationInfo().processName = context.getPackageName();
    }
}
