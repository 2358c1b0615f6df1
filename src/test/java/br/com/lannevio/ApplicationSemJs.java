// So no host (start e testes): a Application do app sem codigo nativo. Nao ha motor JS (JSC/Hermes) na JVM.
package br.com.lannevio;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptExecutor;
import com.facebook.react.bridge.JavaScriptExecutorFactory;
import com.facebook.soloader.SoLoader;

import java.lang.reflect.Method;
import java.util.List;

/**
 * A Application do app com um ReactNativeHost igual ao dela (pacotes, modulo e bundle), menos a
 * fabrica do executor JS, que aqui e um objeto Java: a criacao do contexto React falha em Java
 * ("sem motor JS") em vez de carregar bibliotecas nativas. SoLoader fica em modo de teste (todo
 * loadLibrary e ignorado) antes do onCreate do app.
 */
public class ApplicationSemJs extends Application {

    private ReactNativeHost hostSemJs;

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        if (hostSemJs == null) {
            final ReactNativeHost hostDoApp = super.getReactNativeHost();
            hostSemJs = new ReactNativeHost(this) {
                @Override
                public boolean getUseDeveloperSupport() {
                    return hostDoApp.getUseDeveloperSupport();
                }

                @Override
                @SuppressWarnings("unchecked")
                protected List<ReactPackage> getPackages() {
                    return (List<ReactPackage>) chamar(hostDoApp, "getPackages");
                }

                @Override
                protected String getJSMainModuleName() {
                    return (String) chamar(hostDoApp, "getJSMainModuleName");
                }

                @Override
                protected String getJSBundleFile() {
                    return (String) chamar(hostDoApp, "getJSBundleFile");
                }

                @Override
                protected String getBundleAssetName() {
                    return (String) chamar(hostDoApp, "getBundleAssetName");
                }

                @Override
                protected JavaScriptExecutorFactory getJavaScriptExecutorFactory() {
                    return new JavaScriptExecutorFactory() {
                        @Override
                        public JavaScriptExecutor create() {
                            throw new UnsupportedOperationException("sem motor JS na JVM do host");
                        }

                        @Override
                        public void startSamplingProfiler() {
                        }

                        @Override
                        public void stopSamplingProfiler(String filename) {
                        }
                    };
                }
            };
        }
        return hostSemJs;
    }

    // Os metodos do host sao protected em ReactNativeHost.
    private static Object chamar(ReactNativeHost host, String metodo) {
        try {
            Method m = ReactNativeHost.class.getDeclaredMethod(metodo);
            m.setAccessible(true);
            return m.invoke(host);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
