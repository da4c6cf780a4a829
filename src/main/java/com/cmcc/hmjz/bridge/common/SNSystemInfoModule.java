/*
 * Gives JS one call that resolves with facts about the device and the app. The OS level, release,
 * brand, model and manufacturer come from android.os.Build. The app version and flag are fixed in
 * the code. The serial field is the unique ID from DeviceUtils.
 */
package com.cmcc.hmjz.bridge.common;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.DeviceUtils;
import com.cmcc.hmjz.utils.Logger;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class SNSystemInfoModule extends ReactContextBaseJavaModule {

    public SNSystemInfoModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SNSystemInfo";
    }

    @ReactMethod
    public void loadAppInfo(Promise promise) {
        Build build = new Build();

        // Logs the Build object as JSON for debugging; it adds nothing to the result.
        Logger.d("loadAppInfo", JSON.toJSONString(build));

        WritableMap params = Arguments.createMap();
        params.putInt("OSCode", android.os.Build.VERSION.SDK_INT);
        params.putString("OSName", android.os.Build.VERSION.RELEASE);
        params.putString("BRAND", android.os.Build.BRAND);
        params.putString("MODEL", android.os.Build.MODEL);
        params.putString("MANUFACTURER", android.os.Build.MANUFACTURER);
        params.putString("appVersion", "1.0.3.301");
        params.putInt("versionFlag", 301);
        // The "SERIAL" key holds DeviceUtils' unique device ID, not Build.SERIAL.
        params.putString("SERIAL", DeviceUtils.getUniqueDeviceId());
        promise.resolve(params);
    }
}
