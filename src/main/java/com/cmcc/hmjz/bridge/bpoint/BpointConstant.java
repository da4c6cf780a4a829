/*
 * Static, reassignable settings for Bpoint: a minimum upload size of 10 and three app identifier
 * strings.
 */
package com.cmcc.hmjz.bridge.bpoint;

public class BpointConstant {
    public static int MINI_UPLOAD_SIZE = 10;
    public static String APP_ID = "YOUR_BPOINT_APP_ID";
    public static String APP_ID_PRE = "YOUR_BPOINT_APP_ID_PRE";
    public static String APP_ID_DEBUG = "YOUR_BPOINT_APP_ID_DEBUG";

}
