/*
 * Reads and writes the time of the last third-party terms check in the default shared preferences,
 * always under the same single key.
 */
package br.com.lannevio.lgpdterceiros;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Momento (epoch em milissegundos, como texto) da última verificação de termos de terceiros.
 */
public class LgpdTerceirosPrefs {

    private static final String PREF_DATA_ULT_TERMO_VERIF = "pref_lgpd_terceiros_data_ult_termo_verif";

    private LgpdTerceirosPrefs() {
    }

    /**
     * "0" quando nunca verificou.
     */
    public static String getLgpdTerceirosDataUltTermoVerif(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_DATA_ULT_TERMO_VERIF, "0");
    }

    public static void setLgpdTerceirosDataUltTermoVerif(Context context, String data) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_DATA_ULT_TERMO_VERIF, data)
                .apply();
    }
}
