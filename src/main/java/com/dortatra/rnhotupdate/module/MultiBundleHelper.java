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

    void preLoadAssertBuz(int buzId, String bundleUrl, String bundleName, String bundleFileName, String fileUrl, Promise promise);

    void preLoadNetBuz(int buzId, String bundleUrl, String bundleName, String bundleFileName, String fileUrl, int version, String md5, boolean useLocalCache, Promise promise);

    /**
     * The parameter is named buzCount although the method name refers to a buzIndex.
     */
    void closeBuzByBuzIndex(int buzCount, Promise promise);

    void openBuz_V2(ReadableMap readableMap, Promise promise);

    /**
     * type is passed as an int code.
     */
    void openBuz(int type, int buzId, String bundleUrl, int buzIndex, String bundleName, String bundleFileName, String fileUrl, int version, String md5, boolean isCloseCurrent, String tag, String buzParams, Promise promise);

    void isBuzHomeFocus(int show, int buzIndex, boolean home, Promise promise);

    void getBuzParams(String bundleName,Promise promise);
}
