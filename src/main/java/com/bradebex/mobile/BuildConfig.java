package com.bradebex.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bradebex.cassi";
  public static final String BUILD_TYPE = "prodRelease";
  public static final String FLAVOR = "cassi";
  public static final int VERSION_CODE = 594;
  public static final String VERSION_NAME = "4.33.0";
  public static final String CONFIGURATION_KEY_PROD = "";
  public static final String CONFIGURATION_KEY_OTA = "";
  public static final boolean OTA = false;
}
