package br.com.lannevio.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Verificações de integridade do aparelho feitas na abertura do app (SplashActivity).
 */
public class Security {

    /**
     * Locais habituais do binário su e dos apps de root.
     */
    private static final String[] CAMINHOS_ROOT = {
            "/system/app/Superuser.apk",
            "/system/app/SuperSU.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su",
            "/system/xbin/daemonsu",
            "/system/bin/.ext/.su",
            "/system/usr/we-need-root/su-backup"
    };

    /**
     * Pacotes dos gerenciadores de root mais comuns.
     */
    private static final String[] PACOTES_ROOT = {
            "eu.chainfire.supersu",
            "com.noshufou.android.su",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.topjohnwu.magisk"
    };

    /**
     * True quando os valores de android.os.Build são os de um emulador (AVD, Genymotion, SDK).
     */
    public boolean isEmulator() {
        String fingerprint = valor(Build.FINGERPRINT);
        String modelo = valor(Build.MODEL);
        String fabricante = valor(Build.MANUFACTURER);
        String marca = valor(Build.BRAND);
        String aparelho = valor(Build.DEVICE);
        String produto = valor(Build.PRODUCT);
        String hardware = valor(Build.HARDWARE);

        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || fingerprint.contains("/sdk_")
                || modelo.contains("google_sdk")
                || modelo.contains("Emulator")
                || modelo.contains("Android SDK built for x86")
                || modelo.startsWith("sdk_gphone")
                || fabricante.contains("Genymotion")
                || (marca.startsWith("generic") && aparelho.startsWith("generic"))
                || "google_sdk".equals(produto)
                || "sdk".equals(produto)
                || produto.startsWith("sdk_")
                || produto.contains("_sdk")
                || produto.contains("emulator")
                || produto.contains("simulator")
                || produto.contains("vbox86p")
                || hardware.contains("goldfish")
                || hardware.contains("ranchu")
                || hardware.contains("vbox86");
    }

    /**
     * True quando o sistema foi assinado com chaves de teste, há um binário su nos locais
     * habituais ou um gerenciador de root instalado.
     */
    public boolean isRooted(Context context) {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String caminho : CAMINHOS_ROOT) {
            if (new File(caminho).exists()) {
                return true;
            }
        }
        if (context != null) {
            for (String pacote : PACOTES_ROOT) {
                try {
                    context.getPackageManager().getPackageInfo(pacote, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    // não instalado
                }
            }
        }
        return false;
    }

    private static String valor(String campo) {
        return campo != null ? campo : "";
    }
}
