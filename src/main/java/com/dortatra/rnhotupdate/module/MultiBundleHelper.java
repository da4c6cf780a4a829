/*
 * Contract for the module that manages business bundles from JavaScript: opening, preloading and
 * closing them by id or index, reading their params, app info and start time, and exiting. Most
 * methods answer through a Promise; appExit and closeBuz take none.
 */
package com.dortatra.rnhotupdate.module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;

public interface MultiBundleHelper {

    void test(Promise promise);

    void getAppStartTime(Promise promise);

    void appInfo(Promise promise);

    void appExit();

    void closeBuz();

    void closeBuzExceptBuzIndex(int buzIndex, Promise promise);

    /**
     * The zipped-asset preload needs only a location. The network preload also takes version, md5
     * and the cache flag, the same values DownloadManager.download uses to build its file name.
     */
    void preLoadAssertBuz(int buzId, String productId, String bundleName, String bundleFileName, String fileUrl, Promise promise);

    void preLoadNetBuz(int buzId, String productId, String bundleName, String bundleFileName, String fileUrl, int version, String md5, boolean useLocalCache, Promise promise);

    void closeBuzByBuzIndex(int buzIndex, Promise promise);

    void openBuz_V2(ReadableMap readableMap, Promise promise);

    /**
     * The script type is passed as an int code.
     */
    void openBuz(int type, int buzId, String productId, int buzIndex, String bundleName, String bundleFileName, String fileUrl, int version, String md5, boolean isCloseCurrent, String tag, String buzParams, Promise promise);

    void isBuzHomeFocus(int buzId, int buzIndex, boolean isHomeFocus, Promise promise);

    void getBuzParams(String tag,Promise promise);
}
