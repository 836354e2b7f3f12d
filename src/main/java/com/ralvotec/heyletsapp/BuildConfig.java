package com.ralvotec.heyletsapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralvotec.heyletsapp";
  public static final String BUILD_TYPE = "releaseProduction";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "1.0.2";
  // Fields from build type: releaseProduction
  public static final String HOST_MAIN_URL = "https://mobile.sampleapp.example/Main";
  public static final String IMAGE_URL_TEMPLATE = "https://s3-us-west-2.amazonaws.com/sample-images/release/%s/%s_%s.jpg";
}
