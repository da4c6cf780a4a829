/*
 * Exposes a React Native module named AppBase whose JavaScript-callable methods start the app
 * context and optionally register push through TPNS. Each method delegates to static helpers.
 */
package com.dortatra.app.module;

import com.cmcc.hmjz.AppContext;
import com.cmcc.hmjz.help.AppConfig;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dortatra.tpns.TPNS;

public class AppBaseImpl extends ReactContextBaseJavaModule implements AppBase {
    public AppBaseImpl(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    @Override
    public String getName() {
        return "AppBase";
    }

    @Override
    @ReactMethod
    public void appStart() {
        AppContext.init();
    }

    @Override
    @ReactMethod
    public void initTPNS(Promise promise){
        // Registration happens only when AppConfig.push_TPNS is set. The promise resolves true
        // either way, so JavaScript cannot tell from the result whether push was registered.
        if(AppConfig.push_TPNS){
            TPNS.registerPush(getReactApplicationContext());
        }
        promise.resolve(true);
    }
}
