package com.ixvara.sslutilsandroid;

/**
 * Wrapper class for accessing resources of the ssl-utils-android library.
 */
public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f130064;

        private string() {
        }
    }
}
