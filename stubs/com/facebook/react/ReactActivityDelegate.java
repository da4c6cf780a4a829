// Stand-in for React Native's host (not the published react-android): see README.
// Shows a plain root view for the main component and hands the activity's lifecycle to the host.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class ReactActivityDelegate {
    private final Activity mActivity;
    private final String mMainComponentName;
    private ReactRootView mReactRootView;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(mActivity);
    }

    ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) mActivity.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    public String getMainComponentName() {
        return mMainComponentName;
    }

    void onCreate(Bundle savedInstanceState) {
        String mainComponentName = getMainComponentName();
        if (mainComponentName != null) {
            mReactRootView = createRootView();
            mReactRootView.startReactApplication(getReactInstanceManager(), mainComponentName);
            mActivity.setContentView(mReactRootView);
        }
    }

    void onResume() {
        getReactInstanceManager().onHostResume(mActivity);
    }

    void onPause() {
        getReactInstanceManager().onHostPause(mActivity);
    }

    void onDestroy() {
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
        getReactInstanceManager().onHostDestroy(mActivity);
    }

    /**
     * This always returns false, so every key goes on to the activity. React Native's delegate
     * instead claims the media fast-forward key when developer support is on.
     */
    boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
