package com.dortatra.rnhotupdate.module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

/**
 * JS-facing operations for opening, closing and preloading sub-apps.
 */
public interface MultiBundleHelper {

    void test(Promise promise);

    void getAppStartTime(Promise promise);

    void appInfo(Promise promise);

    void appExit();

    void closeBuz();

    void closeBuzExceptBuzIndex(int buzIndex, Promise promise);

    void preLoadAssertBuz(int buzId, String bundleName, String localPath, String md5, String productId, Promise promise);

    void preLoadNetBuz(int buzId, String url, String localPath, String md5, String productId, int version, String tag, boolean updateCache, Promise promise);

    /**
     * The parameter is named buzCount although the method name refers to a buzIndex.
     */
    void closeBuzByBuzIndex(int buzCount, Promise promise);

    void openBuz_V2(ReadableMap readableMap, Promise promise);

    /**
     * scriptType is passed as an int code.
     */
    void openBuz(int buzId, int buzIndex, String bundleName, int scriptType, String bundleFilePath, String bundleFileName, String md5, int version, String tag, boolean useLocalCache, String productId, String buzParams, Promise promise);

    void isBuzHomeFocus(int show, int buzIndex, boolean home, Promise promise);

    void getBuzParams(String bundleName,Promise promise);
}
