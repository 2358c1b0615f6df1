/*
 * Stores data protection consent state in the default shared preferences under three keys. These
 * are whether the latest terms were accepted, the acceptance date text as given by the caller, and
 * the epoch milliseconds of the last acceptance check. Each setter writes with apply(), which
 * commits to memory at once and to disk asynchronously. clear() removes all three keys, after
 * which the getters return their defaults.
 */
package br.com.lannevio.util

import android.content.Context
import androidx.preference.PreferenceManager
import java.util.Date

class LgpdPrefs {
    companion object {
        private const val PREF_ULTIMO_TERMO_ACEITO = "prefUltimoIdTermoUso"
        private const val PREF_DATA_ULTIMO_TERMO_ACEITO = "prefDataUltimoIdTermoUso"
        private const val PREF_DATA_ACEITE_TERMO_VERIFICADO = "prefDataAceiteTermoVerificado"

        @JvmStatic
        fun setUltimoTermosUsoAceito(context: Context, aceito: Boolean, data: String?) {
            val edit = PreferenceManager.getDefaultSharedPreferences(context).edit()
            edit.putBoolean(PREF_ULTIMO_TERMO_ACEITO, aceito)
            edit.putString(PREF_DATA_ULTIMO_TERMO_ACEITO, data)
            edit.apply()
        }

        @JvmStatic
        fun setDataAceiteTermosVerificado(context: Context) {
            val now = Date().time
            val edit = PreferenceManager.getDefaultSharedPreferences(context).edit()
            edit.putLong(PREF_DATA_ACEITE_TERMO_VERIFICADO, now)
            edit.apply()
        }

        @JvmStatic
        fun getUltimoTermosUsoAceito(context: Context): Boolean =
            PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(PREF_ULTIMO_TERMO_ACEITO, true)

        @JvmStatic
        fun getDataUltimoTermosUsoAceito(context: Context): String? =
            PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_DATA_ULTIMO_TERMO_ACEITO, null)

        @JvmStatic
        fun getDataAceiteTermosVerificado(context: Context): Long = PreferenceManager
            .getDefaultSharedPreferences(context).getLong(PREF_DATA_ACEITE_TERMO_VERIFICADO, 0)

        @JvmStatic
        fun clear(context: Context) {
            PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .remove(PREF_ULTIMO_TERMO_ACEITO)
                .remove(PREF_DATA_ULTIMO_TERMO_ACEITO)
                .remove(PREF_DATA_ACEITE_TERMO_VERIFICADO)
                .apply()
        }
    }
}
