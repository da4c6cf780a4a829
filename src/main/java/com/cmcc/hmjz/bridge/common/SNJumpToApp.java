/*
 * Gives JS one call that opens the system Wi-Fi settings screen, for example so the user can
 * switch networks by hand.
 */
package com.cmcc.hmjz.bridge.common;

import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SNJumpToApp extends ReactContextBaseJavaModule {

    private Context mContext;

    public SNJumpToApp(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return "SNJumpToApp";
    }

    @ReactMethod
    public void jumpToSettings(String url, Promise promise) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an Activity.
        Intent intent = new Intent("android.settings.WIFI_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        // Resolves as soon as the settings screen is launched, not when the user comes back.
        promise.resolve(null);
    }
}
