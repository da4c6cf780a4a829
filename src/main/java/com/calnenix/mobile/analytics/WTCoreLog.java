package com.calnenix.mobile.analytics;

import android.util.Log;

/**
 * The SDK's logger: debug and info lines only while wt_dc_debug is on, errors always.
 */
class WTCoreLog {
    private static final String TAG = "Calnenix";

    private static boolean debug() {
        // Read on every call, so switching wt_dc_debug takes effect at once.
        return (Boolean) WTCoreConfigSetting.DEBUG.getParsedValue();
    }

    protected static void d(String msg) {
        if (debug()) {
            Log.d(TAG, msg);
        }
    }

    protected static void d(String msg, Throwable t) {
        if (debug()) {
            Log.d(TAG, msg, t);
        }
    }

    protected static void i(String msg) {
        if (debug()) {
            Log.i(TAG, msg);
        }
    }

    protected static void e(String msg) {
        // String.valueOf makes a null message log as "null".
        Log.e(TAG, String.valueOf(msg));
    }

    protected static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
