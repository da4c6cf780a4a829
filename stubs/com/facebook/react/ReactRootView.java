// Stand-in for React Native's host (not the published react-android): see README.
// A plain view that holds the name of the JS component it shows; no JS renders into it.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private String mJSModuleName;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
        mJSModuleName = moduleName;
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            reactInstanceManager.createReactContextInBackground();
        }
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }

    public void unmountReactApplication() {
        mJSModuleName = null;
    }
}
