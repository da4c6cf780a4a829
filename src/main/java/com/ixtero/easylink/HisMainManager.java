package com.ixtero.easylink;

import android.content.Context;
import android.util.Log;

import com.ixtero.easylink.localjni.HisConnectManager;

/**
 * Starts and stops the LAN protocol of the native library through HisConnectManager. The app gives
 * no cloud password, so the protocol runs on the LAN only.
 */
public class HisMainManager {
    /**
     * Log tag of both calls below.
     */
    private static final String TAG = "HisMainManager";
    private static final String CLOUD_PASS = "";
    private static HisMainManager mInstance;

    private HisMainManager() {
    }

    /**
     * One instance per process, made on the first call; synchronized, so two threads calling first
     * never make two.
     */
    public static synchronized HisMainManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HisMainManager();
        }
        return mInstance;
    }

    /** 0 when the protocol started, else the native library's error code. */
    public int startProtocol() {
        // The result is logged and returned as the native library gave it; nothing here retries.
        int res = HisConnectManager.start(CLOUD_PASS);
        Log.d(TAG, "startProtocol: " + res);
        return res;
    }

    /**
     * Returns the native library's result code for finish, logged as it came.
     */
    public int stopProtocol() {
        int res = HisConnectManager.finish();
        Log.d(TAG, "stopProtocol: " + res);
        return res;
    }
}
