/*
 * Thin wrappers that hand a JavaScript bundle to a CatalystInstance, either from a file path or
 * from the APK's assets.
 */
package com.dortatra.rnhotupdate.core;

import android.content.Context;

import com.facebook.react.bridge.CatalystInstance;

public class BridgeUtil {

    /**
     * The file name is the script's path; the source URL is passed on separately.
     */
    public static void loadScriptFromFile(String fileName, CatalystInstance catalystInstance, String sourceURL, boolean sync) {
        catalystInstance.loadScriptFromFile(fileName, sourceURL, sync);
    }

    public static void loadScriptFromAsset(Context context, CatalystInstance catalystInstance, String assetURL, boolean sync) {
        if (!assetURL.startsWith("assets://")) {
            assetURL = "assets://" + assetURL;
        }
        catalystInstance.loadScriptFromAssets(context.getAssets(), assetURL, sync);
    }
}
