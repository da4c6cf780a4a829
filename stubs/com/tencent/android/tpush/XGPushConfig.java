// Stand-in for Tencent push (TPNS, com.tencent.android.tpush; not served): see README. The token is
// the one XGPushManager.registerPush made on this device, kept in the app's preferences.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class XGPushConfig {
    static final String PREFS = "tpns";
    static final String KEY_TOKEN = "token";
    static boolean debug;

    public static void enableDebug(Context context, boolean debugAble) {
        debug = debugAble;
        Log.d("XGPushConfig", "debug " + debugAble);
    }

    /** The device token, or null before the first registration. */
    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
