/*
 * Exposes a module named NSTuyaSDK that forwards Wi-Fi pairing to TuyaConfig. EZ and AP starts
 * each take SSID, password and token, and a single stop call ends both modes.
 */
package com.cmcc.hmjz.bridge.common;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.tuya.smart.config.TuyaConfig;

public class TuyaModule extends ReactContextBaseJavaModule {
    private Context mContext;

    public TuyaModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The application context is kept for the AP start, the only mode that is given a context.
        mContext = reactContext.getApplicationContext();
    }

    @Override
    public String getName() {
        return "NSTuyaSDK";
    }

    @ReactMethod
    public void stopConfig() {
        // Both modes are stopped whichever was started, so JS needs no record of which mode is
        // active.
        TuyaConfig.getEZInstance().stopConfig();
        TuyaConfig.getAPInstance().stopConfig();
    }

    @ReactMethod
    public void startEZConfigWiFi(String ssid, String wifiPassword, String token) {
        TuyaConfig.getEZInstance().startConfig(ssid, wifiPassword, token);
    }

    @ReactMethod
    public void startAPConfigWiFi(String ssid, String wifiPassword, String token) {
        TuyaConfig.getAPInstance().startConfig(mContext, ssid, wifiPassword, token);
    }
}
