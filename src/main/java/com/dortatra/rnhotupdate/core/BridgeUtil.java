package com.dortatra.rnhotupdate.core;

import android.content.Context;

import com.facebook.react.bridge.CatalystInstance;

public class BridgeUtil {

    /**
     * The name argument is passed through as the script's source URL, separate from the file path.
     */
    public static void loadScriptFromFile(String name, CatalystInstance catalystInstance, String f, boolean sync) {
        catalystInstance.loadScriptFromFile(name, f, sync);
    }

    public static void loadScriptFromAsset(Context context, CatalystInstance catalystInstance, String f, boolean sync) {
        if (!f.startsWith("assets://")) {
            f = "assets://" + f;
        }
        catalystInstance.loadScriptFromAssets(context.getAssets(), f, sync);
    }
}
