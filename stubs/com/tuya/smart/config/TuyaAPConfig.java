// Stand-in for the Tuya smart SDK's device provisioning (com.tuya.smart.config), not served: see
// README. A plain device SDK: no device is here, so a configuration only runs until it is stopped.
package com.tuya.smart.config;

import android.content.Context;
import android.util.Log;

public class TuyaAPConfig {
    private volatile String mToken;

    public void startConfig(Context context, String ssid, String password, String token) {
        Log.i("TuyaAPConfig", "startConfig ssid=" + ssid + " token=" + token);
        mToken = token;
    }

    public void stopConfig() {
        Log.i("TuyaAPConfig", "stopConfig token=" + mToken);
        mToken = null;
    }
}
