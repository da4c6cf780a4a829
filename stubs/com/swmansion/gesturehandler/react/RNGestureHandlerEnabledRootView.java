// Stand-in for react-native-gesture-handler's root view (not the published library): see README.
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

public class RNGestureHandlerEnabledRootView extends ReactRootView {
    /**
     * Only a constructor: touches reach ReactRootView directly, unlike the library's view, which
     * routes them through gesture handling.
     */
    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }
}
