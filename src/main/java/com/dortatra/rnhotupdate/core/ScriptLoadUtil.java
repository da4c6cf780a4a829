package com.dortatra.rnhotupdate.core;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactContext;

import java.io.File;

public class ScriptLoadUtil {
    /**
     * Multi-bundle debug mode: scripts come from the dev server and nothing is loaded here.
     */
    public static boolean MULTI_DEBUG = false;
    /**
     * Path of the debug-mode marker, with one %s that DevSupportImpl.changeDevMode fills with OPEN or CLOSE.
     */
    public static String MULTI_DEBUG_TAG_FILE;

    /**
     * Sets the marker path and applies a marker that changeDevMode left before the process ended.
     */
    public static void initTagPath(Application application) {
        // For example, the OPEN marker is the file "multi_debug_OPEN" in the app's files
        // directory.
        MULTI_DEBUG_TAG_FILE = application.getFilesDir() + File.separator + "multi_debug_%s";
        // OPEN wins when both markers exist; with neither, MULTI_DEBUG keeps its current value.
        if (new File(String.format(MULTI_DEBUG_TAG_FILE, "OPEN")).exists()) {
            MULTI_DEBUG = true;
        } else if (new File(String.format(MULTI_DEBUG_TAG_FILE, "CLOSE")).exists()) {
            MULTI_DEBUG = false;
        }
    }

    /**
     * Null until the React context has been created.
     */
    public static CatalystInstance getCatalystInstance(ReactNativeHost reactNativeHost) {
        ReactContext reactContext = reactNativeHost.getReactInstanceManager().getCurrentReactContext();
        return reactContext == null ? null : reactContext.getCatalystInstance();
    }

    /**
     * Pass an instance from getCatalystInstance, which is null until the React context exists.
     */
    public static void loadScriptFromAsset(Context context, CatalystInstance catalystInstance, String assetPath, boolean sync) {
        BridgeUtil.loadScriptFromAsset(context, catalystInstance, assetPath, sync);
    }

    public static void loadScriptFromFile(String fileName, CatalystInstance catalystInstance, String sourceURL, boolean sync) {
        BridgeUtil.loadScriptFromFile(fileName, catalystInstance, sourceURL, sync);
    }

    /**
     * Images of the bundles are looked up relative to this path.
     */
    public static void setJsBundleAssetPath(ReactContext reactContext, String path) {
        // The source URL and the file name are set to the same path.
        reactContext.getCatalystInstance().setSourceURLs(path, path);
    }
}
