package com.torrolia.vplay;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.torrolia.vplay";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.4.0";
  public static final String VPLAY_ADMIN_PIN = "ADMIN_PIN_PLACEHOLDER";
  public static final String VPLAY_API_BASE_URL = "https://api.example";
}
