package com.elnora.yfj;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final boolean IS_DEBUG = false;
  public static final String APPLICATION_ID = "com.elnora.yfj";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ucOrderApp";
  public static final int VERSION_CODE = 232;
  public static final String VERSION_NAME = "4.1";
  public static final String API_ROOT_URL = "https://api.orderapp.example/";
  public static final String SSO_ROOT_URL = "https://sso.orderapp.example/";
}
