package com.dorderio.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fluer.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fluer";
  public static final int VERSION_CODE = 35;
  public static final String VERSION_NAME = "1.4.2";
  public static final String BASE_HTTPS_URL = "https://app.example/";
}
