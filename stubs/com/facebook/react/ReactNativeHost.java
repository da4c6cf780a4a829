// Stand-in for React Native's host (not the published react-android): see README.
// Holds the app's packages, its main bundle and the one ReactInstanceManager made from them.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = new ReactInstanceManager(mApplication, getPackages(), getBundleAssetName());
        }
        return mReactInstanceManager;
    }

    protected abstract List<ReactPackage> getPackages();

    /** The JS bundle in assets that the context starts with. */
    protected String getBundleAssetName() {
        return "index.android.bundle";
    }
}
