/*
 * Serves push data to JS from process-wide static state. ntfctJson holds a pending notification
 * payload that getAPNsPushData hands out once and then clears. ClientID holds the push token;
 * getAPNSDeviceToken refreshes it from the static ITokenProvider when one is set and then returns
 * it. Both fields are public and static, so code outside this module can set them before JS asks.
 */
package com.cmcc.hmjz.bridge.common;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class SNPushNotificationCenter extends ReactContextBaseJavaModule implements SNPushNotificationCenterInterface {

    private Context mContext = null;

    private static final String TAG = "SNPushNtfctCenter";
    /**
     * Last known push token; it stays null until a provider or other code sets it.
     */
    public static String ClientID;
    public static String ntfctJson = null;

    private static ITokenProvider tokenProvider = null;


    public SNPushNotificationCenter(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return "SNPushNotificationCenter";
    }

    @Override
    @ReactMethod
    public void register(Promise promise) {

    }

    @Override
    @ReactMethod
    public void ungister(Promise promise) {

    }

    @Override
    @ReactMethod
    public void getAPNsPushData(Promise promise) {
        Log.i(TAG, "getAPNsPushDataWithUin: offlineMsg = " + ntfctJson);
        // Resolves after a 100 ms delay on the main looper and then clears the payload, so a
        // second call gets a null msg; the module's context gives the looper, with or without an
        // activity.
        new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                map.putString("msg", ntfctJson);
                promise.resolve(map);
                ntfctJson = null;
            }
        }, 100);
    }

    @Override
    @ReactMethod
    public void getAPNSDeviceToken(Promise promise) {
        // With no provider, the last stored ClientID is returned, which may be null.
        if (tokenProvider != null) {
            ClientID = tokenProvider.getToken();
        }
        WritableMap map = Arguments.createMap();
        map.putString("token", ClientID);
        Log.i(TAG, "getAPNSDeviceToken: token = " + ClientID);
        promise.resolve(map);
    }

    /**
     * Static, so the provider must be installed before getAPNSDeviceToken is called; it applies to
     * every module instance.
     */
    public static void setTokenProvider(ITokenProvider provider) {
        tokenProvider = provider;
    }

    public interface ITokenProvider {
        String getToken();
    }
}
