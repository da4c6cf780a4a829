/*
 * Diagnostic module named TestModule. testA builds a private and an SD-card device path from fixed
 * ids through LocalCacheHelper, logs whether each directory exists, creates them with mkdirs and
 * logs again. test logs the params map as serialized by fastjson.
 */
package com.cmcc.hmjz.bridge.common;

import com.alibaba.fastjson.JSON;
import com.cmcc.hmjz.help.LocalCacheHelper;
import com.cmcc.hmjz.utils.Logger;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;

public class TestModule extends ReactContextBaseJavaModule implements TestModuleInterface {
    @ReactMethod
    @Override
    public void testA() {
        LocalCacheHelper localCacheHelper = new LocalCacheHelper();
        String localPath = localCacheHelper.get_device_path_private("CHAFwbfF", "F848FDFDA31E");
        String sdPath = localCacheHelper.get_device_path_sd("CHAFwbfF", "F848FDFDA31E");
        Logger.d("localPath:" + localPath);
        Logger.d("sdPath:" + sdPath);
        File localFile = new File(localPath);
        File sdFile = new File(sdPath);
        Logger.d("localPath.exists:" + localFile.exists());
        Logger.d("sdPath.exists:" + sdFile.exists());
        // mkdirs also creates any missing parent directories. Its return value is ignored, so the
        // second pair of exists checks is what shows whether creation succeeded.
        localFile.mkdirs();
        sdFile.mkdirs();
        Logger.d("localPath.exists2:" + localFile.exists());
        Logger.d("sdPath.exists2:" + sdFile.exists());
    }

    @ReactMethod
    @Override
    public void test(ReadableMap params) {
        Logger.d("params"+ JSON.toJSONString(params));
    }

    @Override
    public String getName() {
        return "TestModule";
    }
}
