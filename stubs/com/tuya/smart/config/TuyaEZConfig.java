// Stand-in for the Tuya smart SDK's device provisioning (com.tuya.smart.config), not served: see
// README. A plain device SDK: no device is here, so a configuration only runs until it is stopped.
package com.tuya.smart.config;

import android.util.Log;

public class TuyaEZConfig {
    private volatile String mToken;

    public void startConfig(String ssid, String password, String token) {
        Log.i("TuyaEZConfig", "startConfig ssid=" + ssid + " token=" + token);
        mToken = token;
    }

    public void stopConfig() {
        Log.i("TuyaEZConfig", "stopConfig token=" + mToken);
        mToken = null;
    }
}
