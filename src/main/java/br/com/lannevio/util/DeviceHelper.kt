/*
 * Builds descriptive strings about the device and the installed app for display or logging.
 */
package br.com.lannevio.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.preference.PreferenceManager
import com.bradebex.cassi.R

class DeviceHelper {

    companion object {

        /**
         * Devolve o nome da empresa + modelo aparente do celular [String] + modelo real
         */
        @JvmStatic
        fun getDeviceInfo(): String {
            // Example: manufacturer "samsung" with model "SM-A515F" on Android 11 gives "Samsung
            // SM-A515F SM-A515F / Android 11 - 30". The model appears twice, once capitalized and
            // once raw.
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            val version = Build.VERSION.RELEASE
            val sdkVersion = Build.VERSION.SDK_INT

            // When the model already starts with the manufacturer, the manufacturer is left out so
            // it is not repeated.
            if (model.startsWith(manufacturer)) {
                return capitalize(model) + " " + model + " / Android " + version + " - " + sdkVersion
            }
            return capitalize(manufacturer) + " " + capitalize(model) + " " + model + " / Android " +
                version + " - " + sdkVersion
        }

        /**
         *  Devolve a versão [String] e código da versão [Int] do App
         */
        @JvmStatic
        fun getAppVersion(context: Context): String {
            var version: String
            var buildVersion = 0
            try {
                val packageInfo = context.packageManager
                    .getPackageInfo(context.packageName, 0)
                buildVersion = packageInfo.versionCode
                version = packageInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                LogHelper.log(e)
                version = ""
            }

            // The configuration version defaults to 0 when it was never saved.
            val configurationVersion = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("pref_versao_configuracao", 0)
            return context.getString(
                R.string.versao_,
                version,
                buildVersion.toString(),
                    configurationVersion.toString())
        }

        /**
         * Only the first character is upper-cased. A null or empty input returns "", and text that
         * already starts in upper case is returned as is.
         */
        @JvmStatic
        private fun capitalize(s: String?): String {
            if (s == null || s.isEmpty()) {
                return ""
            }
            val first = s[0]
            return if (Character.isUpperCase(first)) {
                s
            } else {
                Character.toUpperCase(first) + s.substring(1)
            }
        }
    }
}
