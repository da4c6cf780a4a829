/*
 * Native module "BuzTestModule" for trying out bundle access. testA logs the tag of the bundle
 * held by the current activity; test has an empty body.
 */
package com.dortatra.rnhotupdate.module;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.dortatra.rnhotupdate.page.activity.IBuzActivity;
import com.dortatra.rnhotupdate.page.utils.Logger;

public class BuzTestModule extends ReactContextBaseJavaModule implements BuzTestModuleInterface {
    public BuzTestModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BuzTestModule";
    }

    @ReactMethod
    @Override
    public void testA() {
        Activity reactActivity = getCurrentActivity();
        // When there is no current activity, or it is not an IBuzActivity, instanceof is false and
        // nothing is logged.
        if (reactActivity instanceof IBuzActivity) {
            IBuzActivity iBuzActivity = (IBuzActivity) reactActivity;
            Logger.d("tag:" + iBuzActivity.getBundle().tag);
        }
    }

    @ReactMethod
    @Override
    public void test(ReadableMap readableMap) {
    }
}
