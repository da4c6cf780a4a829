package com.soltanex;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.cmdc.zhtd";
    public static final String BUILD_TIME = "2021-09-09 10:11:15";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "";
    public static final boolean IS_DEBUG = false;
    public static final int VERSION_CODE = 301;
    public static final String VERSION_NAME = "1.0.3.301";
}
