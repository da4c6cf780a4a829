/*
 * Gives the app one shared manager and one multicast lock. init creates the lock on its first call
 * from the application context and acquires it on every call, and release lets it go. The lock is
 * not reference counted, so one release undoes any number of init calls, and release before any
 * init does nothing.
 */
package com.ixtero.easylink;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Holds the Wi-Fi multicast lock while the LAN protocol searches, since Android drops the
 * broadcast and multicast answers of the devices without it.
 */
public class NetWorkManager {
    private static final String TAG = "NetWorkManager";
    private static NetWorkManager mInstance;
    /**
     * Stays null until the first init and is then reused by every later init and release.
     */
    private WifiManager.MulticastLock mMulticastLock;

    private NetWorkManager() {
    }

    public static synchronized NetWorkManager getInstance() {
        if (mInstance == null) {
            mInstance = new NetWorkManager();
        }
        return mInstance;
    }

    public synchronized void init(Context context) {
        if (mMulticastLock == null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mMulticastLock = wifiManager.createMulticastLock(TAG);
            mMulticastLock.setReferenceCounted(false);
        }
        mMulticastLock.acquire();
        Log.d(TAG, "init: multicast lock held");
    }

    public synchronized void release() {
        if (mMulticastLock != null) {
            mMulticastLock.release();
            Log.d(TAG, "release: multicast lock released");
        }
    }
}
