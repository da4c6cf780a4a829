package com.calnenix.mobile.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * String pairs kept in the app's SharedPreferences under the given name, so they outlive the
 * process.
 */
class WTCoreKvpStore {
    private final SharedPreferences prefs;

    protected WTCoreKvpStore(String name, Context context) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected boolean contains(String key) {
        return prefs.contains(key);
    }

    protected String get(String key) {
        return prefs.getString(key, null);
    }

    protected void set(String key, String value) {
        // commit writes synchronously, so the value is stored by the time set returns.
        prefs.edit().putString(key, value).commit();
    }

    @SuppressWarnings("unchecked")
    protected Map<String, String> getAll() {
        // Unchecked cast: this assumes only strings were stored under this name, which set
        // ensures.
        return (Map<String, String>) prefs.getAll();
    }

    /** Removes every pair of this store. */
    protected void delete() {
        prefs.edit().clear().commit();
    }
}
