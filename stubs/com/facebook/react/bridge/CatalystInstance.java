// Stand-in for React Native's host (not the published react-android): see README.
// Holds the context's modules and view managers, found by their JS names; a loaded script is read
// and remembered as loaded (no JS runs).
package com.facebook.react.bridge;

import android.content.res.AssetManager;

import com.facebook.react.uimanager.ViewManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CatalystInstance {
    private static final String ASSETS_PREFIX = "assets://";
    private final List<NativeModule> mNativeModules;
    private final List<ViewManager> mViewManagers;
    private final List<String> mLoadedScripts = new CopyOnWriteArrayList<>();

    public CatalystInstance(List<NativeModule> nativeModules, List<ViewManager> viewManagers) {
        mNativeModules = nativeModules;
        mViewManagers = viewManagers;
    }

    public NativeModule getNativeModule(String moduleName) {
        for (NativeModule module : mNativeModules) {
            if (module.getName().equals(moduleName)) {
                return module;
            }
        }
        return null;
    }

    public ViewManager getViewManager(String name) {
        for (ViewManager viewManager : mViewManagers) {
            if (viewManager.getName().equals(name)) {
                return viewManager;
            }
        }
        return null;
    }

    public void loadScriptFromAssets(AssetManager assetManager, String assetURL, boolean loadSynchronously) {
        String asset = assetURL.startsWith(ASSETS_PREFIX) ? assetURL.substring(ASSETS_PREFIX.length()) : assetURL;
        try (InputStream in = assetManager.open(asset)) {
            while (in.read(new byte[8192]) != -1) {
                // read through: the script must exist and be readable
            }
        } catch (IOException e) {
            throw new RuntimeException("Unable to load script from assets: " + assetURL, e);
        }
        mLoadedScripts.add(assetURL);
    }

    public void loadScriptFromFile(String fileName, String sourceURL, boolean loadSynchronously) {
        if (!new File(fileName).isFile()) {
            throw new RuntimeException("Unable to load script from file: " + fileName,
                    new FileNotFoundException(fileName));
        }
        mLoadedScripts.add(fileName);
    }

    /**
     * Both URLs are ignored in this stub, while React Native keeps the remote one as the bundle's
     * source URL.
     */
    public void setSourceURLs(String deviceURL, String remoteURL) {
    }

    /** The scripts loaded into this instance, oldest first. */
    public List<String> getLoadedScripts() {
        return mLoadedScripts;
    }
}
