package com.dorralio.nbasupercard;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dorralio.nbasupercard";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleTheAbi";
  public static final int VERSION_CODE = 8163189;
  public static final String VERSION_NAME = "4.5.0.8163189";
  // Fields from product flavor: google
  public static final String FLAVOR_platform = "google";
  // Fields from product flavor: TheAbi
  public static final String FLAVOR_abi = "TheAbi";
}
