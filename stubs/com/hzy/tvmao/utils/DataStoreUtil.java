// Stand-in for the Kookong IR SDK (com.hzy.tvmao, not served): see README.
// The SDK's key-value store: the app's SharedPreferences file "kookong".
package com.hzy.tvmao.utils;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

public class DataStoreUtil {
    private static final DataStoreUtil INSTANCE = new DataStoreUtil();

    public static DataStoreUtil i() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences("kookong", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }
}
