package br.com.lannevio;

import android.content.Context;
import android.os.Build;

import androidx.work.Configuration;

import br.com.lannevio.gcm.NotificationChannelBuilder;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * Application do app: guarda o contexto global (usado por ViewModels, DAOs e helpers) e o
 * ReactNativeHost compartilhado pelas telas em React Native.
 */
public class Application extends android.app.Application implements ReactApplication, Configuration.Provider {

    private static Context appContext;

    /**
     * Um único host para todas as telas RN, que assim usam o mesmo ReactInstanceManager.
     */
    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {

        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new MainReactPackage());
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // canais em que o PushListenerService publica (API 26+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelBuilder canais = new NotificationChannelBuilder(this);
            canais.createNotificationChannel();
            canais.createNotificationChannelMosiaTelecare();
        }
    }

    /**
     * WorkManager iniciado sob demanda (BackupWorker), com a configuração padrão.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /**
     * Contexto da aplicação; null antes de onCreate.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }
}
