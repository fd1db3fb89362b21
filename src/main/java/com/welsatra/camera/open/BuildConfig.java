package com.welsatra.camera.open;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean DEBUG_KALE = false;
  public static final String APPLICATION_ID = "com.welsatra.camera.open";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodArmAll";
  public static final int VERSION_CODE = 155;
  public static final String VERSION_NAME = "14.2.21";

  public static final String FLAVOR_build = "prod";
  public static final String FLAVOR_cpuArch = "armAll";
}
