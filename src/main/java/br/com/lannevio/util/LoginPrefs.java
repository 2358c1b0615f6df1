/*
 * Keeps two timestamps in the app's default SharedPreferences, stored as text of whole epoch
 * seconds: one for the last login and one for the last forced relogin. The set methods write the
 * current time through agora(), while setPrefTimestampRelogin stores whatever string it is given.
 * The get methods return null until a value is written or after clear(). Writes use apply(), so a
 * later read in the same process sees the new value at once while the disk write finishes in the
 * background.
 */
package br.com.lannevio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Horários (epoch em segundos, como texto) do último login e do último relogin obrigatório.
 */
public class LoginPrefs {

    private static final String PREF_TIMESTAMP_HORA_LOGIN = "pref_timestamp_hora_login";
    private static final String PREF_TIMESTAMP_RELOGIN = "pref_timestamp_relogin";

    private LoginPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String agora() {
        // Integer division drops the milliseconds, so 5999 ms becomes "5".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static void setCurrentTimestampHoraLogin(Context context) {
        prefs(context).edit().putString(PREF_TIMESTAMP_HORA_LOGIN, agora()).apply();
    }

    /**
     * Null quando ainda não houve login.
     */
    public static String getPrefTimestampHoraLogin(Context context) {
        return prefs(context).getString(PREF_TIMESTAMP_HORA_LOGIN, null);
    }

    public static void setCurrentTimestampRelogin(Context context) {
        setPrefTimestampRelogin(context, agora());
    }

    public static void setPrefTimestampRelogin(Context context, String timestamp) {
        prefs(context).edit().putString(PREF_TIMESTAMP_RELOGIN, timestamp).apply();
    }

    /**
     * Null quando ainda não houve relogin.
     */
    public static String getPrefTimestampRelogin(Context context) {
        return prefs(context).getString(PREF_TIMESTAMP_RELOGIN, null);
    }

    /**
     * Removes only these two keys, in one edit, and leaves every other entry in the default
     * preferences file untouched.
     */
    public static void clear(Context context) {
        prefs(context).edit()
                .remove(PREF_TIMESTAMP_HORA_LOGIN)
                .remove(PREF_TIMESTAMP_RELOGIN)
                .apply();
    }
}
