// Stand-in for Umeng's analytics SDK (com.umeng.umsdk:common): the served 9.5.6 holds MobclickAgent but
// fails the JVM's bytecode verification (its Java 7 classes lack stack map frames), and an
// analytics service is a plain stand-in here: each event goes to the log (tag MobclickAgent). See README.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i("MobclickAgent", "onEvent " + eventId + " " + map);
    }
}
