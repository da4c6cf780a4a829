/*
 * Exposes a module named SNScreenTool through which JS keeps the current activity's screen on or
 * lets it turn off, by setting or clearing FLAG_KEEP_SCREEN_ON on the activity window.
 */
package com.cmcc.hmjz.bridge.common;

import android.view.WindowManager;

import com.cmcc.hmjz.utils.HandlerUtil;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class ScreenModule extends ReactContextBaseJavaModule implements ScreenModuleInterface {

    public ScreenModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
    }

    @ReactMethod
    @Override
    public void setIdleTimerDisabled(final boolean disabled) {
        // The window change runs inside a runnable handed to HandlerUtil. The activity is looked
        // up when that runnable runs, not when JS makes the call.
        HandlerUtil.getInstance().run(new Runnable() {
            @Override
            public void run() {
                // No activity is attached while the app is in the background: no window to flag.
                if (getCurrentActivity() == null) {
                    return;
                }
                if (disabled) {
                    getCurrentActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getCurrentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    @Override
    public String getName() {
        return "SNScreenTool";
    }

}
