/*
 * Holds two global boolean switches, the first on by default and the second off.
 */
package com.cmcc.hmjz.help;

public class AppConfig {

    public static boolean push_TPNS = true;

    public static boolean push_GeTui;
}
