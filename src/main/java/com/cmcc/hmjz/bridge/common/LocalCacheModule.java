package com.cmcc.hmjz.bridge.common;

import com.cmcc.hmjz.help.LocalCacheHelper;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * JS bridge to LocalCacheHelper's per-device directories. Each call resolves the promise with the
 * helper's result.
 */
public class LocalCacheModule extends ReactContextBaseJavaModule implements LocalCacheModuleInterface {


    @Override
    public String getName() {
        return "LocalCacheModule";
    }

    @ReactMethod
    @Override
    public void deleteDeviceDir(String deviceId, String dirName, Promise promise) {
        LocalCacheHelper.getInstance().deleteDeviceDir(deviceId, dirName);
        // This always resolves true. The helper's outcome is not checked.
        promise.resolve(true);
    }

    @ReactMethod
    @Override
    public void get_device_path_private(String deviceId, String dirName, Promise promise) {
        // Resolves with the helper's path, which may be null.
        String ret = LocalCacheHelper.getInstance().get_device_path_private(deviceId, dirName);
        promise.resolve(ret);
    }

    @ReactMethod
    @Override
    public void get_device_path_sd(String deviceId, String dirName, Promise promise) {
        String ret = LocalCacheHelper.getInstance().get_device_path_sd(deviceId, dirName);
        promise.resolve(ret);
    }
}
