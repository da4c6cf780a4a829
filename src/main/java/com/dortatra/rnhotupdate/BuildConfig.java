package com.dortatra.rnhotupdate;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.dortatra.rnhotupdate";
  @Deprecated
  public static final String APPLICATION_ID = "com.dortatra.rnhotupdate";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from build type: release
  public static final boolean IS_DEBUG = false;
  public static final String BUILD_TIME = "2021-09-09 10:11:18";
}
