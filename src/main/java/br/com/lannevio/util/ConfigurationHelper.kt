/*
 * Chooses the configuration key. Because isOta always returns false, getConfigurationKey always
 * takes the production path. That path returns the build flavor when it is not blank, otherwise
 * the fixed package name.
 */
package br.com.lannevio.util

import com.bradebex.mobile.BuildConfig

object ConfigurationHelper {

    @JvmStatic
    fun getConfigurationKey(): String {
        return if (isOta()) getOtaConfigurationKey() else getProdConfigurationKey()
    }

    private fun getOtaConfigurationKey(): String {
        return when (BuildConfig.FLAVOR.isNotBlank()) {
            true -> BuildConfig.FLAVOR
            false -> getDefaultOtaConfigurationKey()
        }
    }

    /**
     * This adds ".ota" to the default production key and is reached only when isOta is true.
     */
    private fun getDefaultOtaConfigurationKey(): String {
        return getDefaultProdConfigurationKey() + ".ota"
    }

    private fun getProdConfigurationKey(): String {
        return when (BuildConfig.FLAVOR.isNotBlank()) {
            true -> BuildConfig.FLAVOR
            false -> getDefaultProdConfigurationKey()
        }
    }

    private fun getDefaultProdConfigurationKey(): String {
        return "com.bradebex.cassi"
    }

    @JvmStatic
    fun isOta(): Boolean {
        return false
    }
}
