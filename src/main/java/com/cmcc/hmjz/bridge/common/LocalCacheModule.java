/*
 * Passes React Native calls for per-device local storage directories to the LocalCacheHelper
 * singleton and returns its results through promises. The type and deviceId arguments are handed
 * to the helper unchanged, and any check on them is left to the helper.
 */
package com.cmcc.hmjz.bridge.common;

import com.cmcc.hmjz.help.LocalCacheHelper;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class LocalCacheModule extends ReactContextBaseJavaModule implements LocalCacheModuleInterface {


    @Override
    public String getName() {
        // JavaScript refers to the module by this name.
        return "LocalCacheModule";
    }

    @ReactMethod
    @Override
    public void deleteDeviceDir(String type, String deviceId, Promise promise) {
        LocalCacheHelper.getInstance().deleteDeviceDir(type, deviceId);
        // Resolves true after the helper call returns; any result of the deletion is not checked.
        promise.resolve(true);
    }

    @ReactMethod
    @Override
    public void get_device_path_private(String type, String deviceId, Promise promise) {
        // Resolves with the helper's path string as returned, null included.
        String ret = LocalCacheHelper.getInstance().get_device_path_private(type, deviceId);
        promise.resolve(ret);
    }

    @ReactMethod
    @Override
    public void get_device_path_sd(String type, String deviceId, Promise promise) {
        String ret = LocalCacheHelper.getInstance().get_device_path_sd(type, deviceId);
        promise.resolve(ret);
    }
}
