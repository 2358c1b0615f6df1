package br.com.lannevio;

import android.content.Context;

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
public class Application extends android.app.Application implements ReactApplication {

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
