// Stand-in for React Native's host (not the published react-android): see README.
// Builds the React context from the packages (every module and view manager) and the main bundle
// on a background thread and tells the listeners on the main thread, as React Native does. No JS engine runs.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.devsupport.DevInternalSettings;
import com.facebook.react.devsupport.DevSupportManager;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the current React context and passes activity resume, pause and destroy on to it; a dev
 * reload just rebuilds from the same bundled asset.
 */
public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Context mApplicationContext;
    private final List<ReactPackage> mPackages;
    private final String mBundleAssetName;
    private final List<ReactInstanceEventListener> mListeners = new CopyOnWriteArrayList<>();
    private final DevSupportManager mDevSupportManager;
    private volatile ReactContext mCurrentReactContext;
    private volatile boolean mHasStartedCreatingInitialContext;
    private Activity mCurrentActivity;

    ReactInstanceManager(Context applicationContext, List<ReactPackage> packages, String bundleAssetName) {
        mApplicationContext = applicationContext;
        mPackages = packages;
        mBundleAssetName = bundleAssetName;
        final DevInternalSettings settings = new DevInternalSettings();
        mDevSupportManager = new DevSupportManager() {
            @Override
            public void handleReloadJS() {
                createReactContextInBackground();
            }

            @Override
            public DevInternalSettings getDevSettings() {
                return settings;
            }
        };
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Unlike React Native, which asserts this runs only for the first context, each repeat call
     * here builds a new context.
     */
    public void createReactContextInBackground() {
        mHasStartedCreatingInitialContext = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ReactApplicationContext context = createReactContext();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The old context is replaced without teardown, unlike React Native, so
                        // its lifecycle listeners get no destroy call.
                        mCurrentReactContext = context;
                        if (mCurrentActivity != null) {
                            context.onHostResume(mCurrentActivity);
                        }
                        for (ReactInstanceEventListener listener : mListeners) {
                            listener.onReactContextInitialized(context);
                        }
                    }
                });
            }
        }, "create_react_context").start();
    }

    private ReactApplicationContext createReactContext() {
        ReactApplicationContext context = new ReactApplicationContext(mApplicationContext);
        List<NativeModule> modules = new ArrayList<>();
        List<ViewManager> viewManagers = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            modules.addAll(reactPackage.createNativeModules(context));
            viewManagers.addAll(reactPackage.createViewManagers(context));
        }
        CatalystInstance catalystInstance = new CatalystInstance(modules, viewManagers);
        catalystInstance.loadScriptFromAssets(context.getAssets(), "assets://" + mBundleAssetName, false);
        context.initializeWithInstance(catalystInstance);
        return context;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public DevSupportManager getDevSupportManager() {
        return mDevSupportManager;
    }

    void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    void onHostPause(Activity activity) {
        // A pause from an activity other than the current one is ignored here; React Native
        // asserts that they match.
        if (mCurrentReactContext != null && activity == mCurrentActivity) {
            mCurrentReactContext.onHostPause();
        }
    }

    void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
            if (mCurrentReactContext != null) {
                mCurrentReactContext.onHostDestroy();
            }
        }
    }
}
