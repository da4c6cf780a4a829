/*
 * Holds one shared log tag string constant.
 */
package com.cmcc.hmjz.utils;

public class DebugTag {

    public static final String tag = "AppStartTime";
}
