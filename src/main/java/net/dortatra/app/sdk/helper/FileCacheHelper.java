/*
 * Stores one string per key, each in its own private SharedPreferences file whose name contains
 * the key, using the context held by SWIotSDK. save writes synchronously through commit, and get
 * returns null when nothing was saved.
 */
package net.dortatra.app.sdk.helper;

import android.content.Context;
import android.content.SharedPreferences;

import net.dortatra.app.sdk.SWIotSDK;

public class FileCacheHelper {

    private static FileCacheHelper instance = new FileCacheHelper();

    public static FileCacheHelper getInstance() {
        return instance;
    }

    public void save(String key, String value) {
        SharedPreferences sp = getSP(key);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String get(String key) {
        SharedPreferences sp = getSP(key);
        return sp.getString(key, null);
    }

    /**
     * The file name is "xml" + key + "config.xml", so every distinct key gets a separate
     * preferences file.
     */
    private SharedPreferences getSP(String key) {
        return SWIotSDK.getInstance().getContext()
                .getSharedPreferences("xml" + key + "config.xml",
                        Context.MODE_PRIVATE);
    }
}
